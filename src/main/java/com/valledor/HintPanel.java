/*
 * Builds the name of the next sprite bitmap and draws it on an Android Canvas. Each drawHint call
 * first runs advanceHint, which joins a SpriteConfig prefix, a number from one of three sequences
 * and two decoded pieces into hintText, then moves that mode's counter on. It then loads the
 * bitmap named by hintText, scales it by screen density and draws the config's background, then
 * the sprite on top. The counters are public fields kept between calls, so successive draws step
 * through the frames. drawScaledBitmap loads and draws any named bitmap in the same centred way,
 * without touching the counters.
 */
package com.valledor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalrodex.jianrpg2.SpriteConfig;
import com.dalrodex.jianrpg2.Direction;
import com.dalrodex.jianrpg2.MotionState;
import com.dalrodex.jianrpg2.view.MainView;

import java.util.List;

public class HintPanel {

    /**
     * Supplies the three name prefixes, the idle and move frame counts that wrap the counters, and
     * the background bitmap.
     */
    private SpriteConfig source;
    private List<FrameAnimation> entries;

    /**
     * Holds the last name built by advanceHint; drawHint loads the bitmap with this name right
     * after the call.
     */
    public String hintText = "";
    /**
     * Each counter indexes its own sequence, and the counters advance independently. digitIndex is
     * used for STANDING, altIndex for WALKING and stepIndex for AIMING.
     */
    public int digitIndex = 0;
    public int altIndex = 0;
    public int stepIndex = 0;
    /**
     * digitSequence has 10 entries and the other two sequences have 4, so a counter stays in range
     * only while the frame count that wraps it is no larger than its sequence.
     */
    public int[] digitSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public int[] altSequence = new int[]{0, 1, 2, 3};
    public int[] stepSequence = new int[]{0, 1, 2, 3};

    public HintPanel(SpriteConfig source, List<FrameAnimation> entries) {
        this.entries = entries;
        this.source = source;
    }

    // Builds the bitmap name of the current frame and advances the frame counter of the given mode.
    public void advanceHint(String text, String sound, String music, Direction messageCategory, MotionState moveMode) {
        // drawHint passes the move prefix as text, the idle prefix as sound and the action prefix
        // as music. Inside each direction, STANDING uses sound with digitSequence, WALKING uses
        // text with altSequence and AIMING uses music with stepSequence.
        if (messageCategory == Direction.RIGHT) {
            if (moveMode == MotionState.STANDING) {
                // The name is built from the current counter before the counter moves on, so the
                // first call after a reset uses sequence entry 0.
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                // Example: with an idle frame count of 3, digitIndex runs 0, 1, 2. The call that
                // uses 2 raises it to 3, which is reset to 0 on the same call.
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                // Walking frames wrap on the move frame count from the config, not on the length
                // of altSequence.
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                // In this branch aiming stops after a fixed three frames whatever the config says.
                // stepSequence entries 0, 1 and 2 are used, and then the counter resets.
                if (stepIndex >= 3) {
                    // Changes the static mode shared through MainView, so the aim plays once and
                    // ends. This method only reads the moveMode argument, so the change takes
                    // effect through later callers.
                    MainView.moveMode = MotionState.STANDING;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == Direction.LEFT) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MotionState.STANDING;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == Direction.UP) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MotionState.STANDING;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == Direction.DOWN) {
            // The counters are shared by all directions, so turning mid-animation carries on from
            // the current frame number instead of restarting.
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MotionState.STANDING;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == Direction.RIGHT) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                // Here the aim ends when stepIndex reaches the move frame count from the config,
                // rather than a fixed 3.
                if (stepIndex >= source.getMoveFrameCount()) { MainView.moveMode = MotionState.STANDING; stepIndex = 0; }
            }
        } else if (messageCategory == Direction.LEFT) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= source.getMoveFrameCount()) { MainView.moveMode = MotionState.STANDING; stepIndex = 0; }
            }
        } else if (messageCategory == Direction.UP) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                // Here the counter wraps to 0 without changing MainView.moveMode, so the aiming
                // frames repeat.
                if (stepIndex >= source.getMoveFrameCount()) stepIndex = 0;
            }
        } else if (messageCategory == Direction.DOWN) {
            if (moveMode == MotionState.STANDING) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MotionState.WALKING) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MotionState.AIMING) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                stepIndex++;
                if (stepIndex >= source.getMoveFrameCount()) stepIndex = 0;
            }
        }
    }

    /**
     * Draws the bitmap named by registryKey centred horizontally on x and raised by a quarter of
     * its height. It does nothing when BitmapLoader returns null.
     */
    public void drawScaledBitmap(Context context, Canvas canvas, Paint brush, int x, int y, String registryKey) {
        Bitmap bmpSource = BitmapLoader.load(context, registryKey);
        Bitmap bmpResized = null;
        if (bmpSource != null) {
            // The density comes from the Android display metrics of the context, where 1.0 is the
            // baseline density.
            float densityMulti = context.getResources().getDisplayMetrics().density;
            // Below density 2 the bitmap is drawn at its own size; from 2 upward it scales by
            // density / 2. Example: density 3.0 gives 1.5, and density 1.5 gives 1.0.
            float scale = densityMulti < 2.0f ? 1.0f : (densityMulti >= 2.0f ? densityMulti / 2.0f : densityMulti);
            Matrix mtx = new Matrix();
            mtx.postScale(scale, scale);
            // Builds a new scaled bitmap from the whole source; the true argument turns on
            // filtering for smoother scaling.
            bmpResized = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), mtx, true);
        }
        if (bmpResized != null) {
            int w = bmpResized.getWidth();
            int h = bmpResized.getHeight();
            Rect srcRect = new Rect();
            srcRect.set(0, 0, w, h);

            Rect dstRect = new Rect();
            // Example: w 30, h 40, x 50, y 100 give left 35, right 65, top 100 - 20 - 10 = 70 and
            // bottom 100 + 20 - 10 = 110.
            dstRect.left = x - w / 2;
            dstRect.top = y - h / 2 - h / 4;
            dstRect.right = x + w / 2;
            dstRect.bottom = y + h / 2 - h / 4;
            canvas.drawBitmap(bmpResized, srcRect, dstRect, brush);
            // Frees the scaled copy's pixel memory as soon as it is drawn, since a new copy is
            // made on every call.
            bmpResized.recycle();
        }
    }

    /**
     * Drawing advances the animation, so each call shows the next frame. If the frame bitmap fails
     * to load, neither the background nor the sprite is drawn.
     */
    public void drawHint(Context context, Canvas canvas, Paint brush, int x, int y, Direction messageCategory, MotionState moveMode) {
        advanceHint(source.getMovePrefix(), source.getIdlePrefix(), source.getActionPrefix(), messageCategory, moveMode);
        Bitmap bmpSource = BitmapLoader.load(context, hintText);
        Bitmap bmpResized = null;
        if (bmpSource != null) {
            float densityMulti = context.getResources().getDisplayMetrics().density;
            float scale;
            // Scales in steps instead of in proportion. Density up to 2 gives 0.9, above 2 and up
            // to 3 gives 1.2, and above 3 gives 1.4; for example, density 2.75 gives 1.2.
            if (densityMulti <= 2.0f) scale = 0.9f;
            else if (densityMulti <= 3.0f) scale = 1.2f;
            else scale = 1.4f;
            Matrix mtx = new Matrix();
            mtx.postScale(scale, scale);
            bmpResized = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), mtx, true);
        }
        if (bmpResized != null) {
            int w = bmpResized.getWidth();
            int h = bmpResized.getHeight();
            Rect srcRect = new Rect();
            srcRect.set(0, 0, w, h);

            Rect dstRect = new Rect();
            dstRect.left = x - w / 2;
            dstRect.top = y - h / 2 - h / 4;
            dstRect.right = x + w / 2;
            dstRect.bottom = y + h / 2 - h / 4;

            // The whole background bitmap is the source area; its drawn size comes from worldRect
            // below.
            Rect imgRect = new Rect();
            imgRect.left = 0;
            imgRect.top = 0;
            imgRect.right = source.getBackground().getWidth();
            imgRect.bottom = source.getBackground().getHeight();

            Rect worldRect = new Rect();
            // The background spans 0.7 of its width left of x and 0.5 right of it, and its full
            // height below y. Example: width 100 draws 120 pixels wide, from x - 70 to x + 50.
            worldRect.left = x - (int) (source.getBackground().getWidth() * 0.7);
            worldRect.top = y;
            worldRect.right = x + source.getBackground().getWidth() / 2;
            worldRect.bottom = y + source.getBackground().getHeight() * 1;

            // The background is drawn first so the sprite frame lands on top of it.
            canvas.drawBitmap(source.getBackground(), imgRect, worldRect, brush);
            canvas.drawBitmap(bmpResized, srcRect, dstRect, brush);
            // Only the scaled copy is recycled; the background stays with the SpriteConfig and is
            // reused on every call.
            bmpResized.recycle();
        }
    }

}
