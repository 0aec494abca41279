/*
 * Animates a number floating up from a point, using a Handler that reposts itself as a Runnable
 * once per frame of its FloatingTextSpec. Each step moves the host's ticker entry by that frame's
 * horizontal offset and 2 units up per step. Over the second half of the frames the text fades
 * out. After the last frame the object releases the host, removes itself from the ticker and
 * passes duration to the listener.
 */
package com.valledor;

import android.graphics.Paint;
import android.os.Handler;

public final class FloatingText extends Handler implements Runnable {
    public final Host host;
    public final Point origin;
    public final Animator animator;
    private final FloatingTextSpec spec;
    public final String text;
    public final Paint paint;
    private int stepIndex;
    private final IndexListener listener;
    private final int duration;
    private final int fadeStart;

    public FloatingText(Host host, FloatingTextSpec spec, Point origin, int value, IndexListener listener, int duration) {
        this.stepIndex = 0;
        this.paint = new Paint();
        this.host = host;
        this.origin = origin;
        this.listener = listener;
        this.duration = duration;
        this.animator = new Animator(new Point(origin.x, origin.y - 1), new GridSize(1, 2));
        this.spec = spec;
        // A value of 0 yields no text, which also turns the fade off.
        this.text = value == 0 ? null : String.valueOf(value);
        this.paint.setColor(spec.colour);
        this.paint.setShadowLayer(2.0f, 1.0f, 1.0f, -12303292);
        this.paint.setTextSize(Host.getContext(host).loader.iconSizeDp * 0.5f);
        this.paint.setAlpha(255);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.fadeStart = spec.lastFrameIndex / 2;
    }

    public void start() {
        postDelayed(this, 0L);
    }

    /**
     * step runs before the end check, so stepIndex goes from 1 to lastFrameIndex and frames[0] is
     * never applied.
     */
    @Override
    public void run() {
        this.step();
        if (this.stepIndex == this.spec.lastFrameIndex) {
            this.finish();
        } else {
            this.postDelayed(this, this.spec.frameDuration);
        }
    }

    private void finish() {
        Host.release(this.host);
        this.host.ticker.remove(this);
        IndexListener callback = this.listener;
        if (callback != null) {
            callback.onPageSelected(this.duration);
        }
    }

    private void step() {
        this.stepIndex += 1;
        FloatingTextSpec spec = this.spec;
        int xOffset = spec.frames[this.stepIndex];
        int yOffset = -2 * this.stepIndex;
        // Alpha falls linearly from 255 at fadeStart to 0 at the last frame. For example, with
        // lastFrameIndex 10 and fadeStart 5, step 8 gives 2*255/5 = 102.
        if (this.stepIndex >= this.fadeStart && this.text != null) {
            this.paint.setAlpha((spec.lastFrameIndex - this.stepIndex) * 255 / (spec.lastFrameIndex - this.fadeStart));
        }
        this.animator.position.y = this.origin.y - 1;
        this.host.ticker.moveBy(this, xOffset, yOffset);
    }
}
