/*
 * Steps through numbered frame images and draws the current one around a point. Each draw first
 * calls advanceFrame, which builds the frame name from the base name and the counter and then
 * moves the counter on; draw then loads that bitmap, draws it and recycles it. A looping animation
 * wraps back to zero at the limit, while a non-looping one keeps counting and draw stops drawing
 * once the counter passes the limit.
 */
package com.valledor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FrameAnimation {

  private String animationName = "";
  private int frameLimit = 0;
  private boolean loop;
   public String currentFrameName = "";
   public int frameCounter = 0;

   public FrameAnimation(final com.dalrodex.jianrpg2.AnimationOwner owner,String name,int limit,boolean looping)
   {
     animationName = name;
     frameLimit = limit;
     loop = looping;
   }

   public void advanceFrame(String name,int limit,boolean looping) {
   if (frameCounter < 10) {
     currentFrameName = name + TextCodec.decode("") + frameCounter +
                     HiddenText.decode("");
    } else {
     currentFrameName = name + TextCodec.decode("") + frameCounter +
                     HiddenText.decode("");
    }
     // The name was built from the counter before this increment, so with a limit of 4 and
     // looping, the names use counters 0 to 3 and then the counter resets.
     frameCounter=frameCounter+1;
    if (looping && frameCounter >= limit) {
      frameCounter = 0;
    }
  }

    public void draw(Context context,Canvas canvas, Paint paint, int x, int y) {
    advanceFrame(animationName, frameLimit, loop);
    // Without looping and with a limit of 4, the frames built with counters 0 to 3 are drawn.
    // Building with 4 leaves the counter at 5, so that frame and every later one are skipped.
    if (frameCounter <= frameLimit) {
      Bitmap bitmap = BitmapLoader.load(context,currentFrameName);
      if (bitmap != null) {
        final int animationFrameWidth = bitmap.getWidth();
        final int animationFrameHeight = bitmap.getHeight();
        Rect src = new Rect();
        src.set(0, 0, animationFrameWidth, animationFrameHeight);
        Rect dest = new Rect();
        dest.left = x - animationFrameWidth / 2;
        // The frame is centred on x and raised by a quarter of its height, so a 64 by 64 frame at
        // (100, 200) lands at left 68, top 152, right 132 and bottom 216.
        dest.top = y - animationFrameHeight / 2 - animationFrameHeight / 4;
        dest.right = x + animationFrameWidth / 2;
        dest.bottom = y + animationFrameHeight / 2 - animationFrameHeight / 4;
        canvas.drawBitmap(bitmap, src, dest, paint);
        bitmap.recycle();
      }
    }
  }

}
