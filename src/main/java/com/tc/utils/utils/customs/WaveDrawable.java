/*
 * A Drawable that draws one circle at the centre of its bounds. The circle's radius and opacity
 * both follow a progress value from 0 to 1, which a repeating ValueAnimator drives. The two
 * interpolators shape how that progress maps to size and fade. Until startAnimation is called,
 * progress stays 0, which gives a circle of zero radius. Each animation step stores progress and
 * calls invalidateSelf, and the next draw reads it.
 */
package com.tc.utils.utils.customs;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A ripple: a filled circle grows from the centre to the radius while it fades out, over and over.
 */
public class WaveDrawable extends Drawable {

    /**
     * One ripple takes 1.5 seconds before it restarts.
     */
    private static final long DURATION = 1500L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    /**
     * Linear by default, so the radius grows in step with elapsed time.
     */
    private Interpolator waveInterpolator = new LinearInterpolator();
    private Interpolator alphaInterpolator = new LinearInterpolator();
    private ValueAnimator animator;
    /**
     * Set in the animator's update listener and read by draw.
     */
    private float progress;

    /**
     * @param color  the circle's colour
     * @param radius the largest radius, in pixels
     */
    public WaveDrawable(int color, int radius) {
        this.color = color;
        this.radius = radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        this.waveInterpolator = interpolator;
    }

    public void setAlphaInterpolator(Interpolator interpolator) {
        this.alphaInterpolator = interpolator;
    }

    public void startAnimation() {
        // Cancels the old animator, so two animators never drive progress at the same time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // The animator itself stays linear, so progress is the elapsed fraction; the shaping
        // happens in draw.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // invalidateSelf asks the drawable's host to redraw; without a callback set,
                // nothing is redrawn.
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With linear interpolators, a radius of 100 and progress 0.5, this gives a circle radius
        // of 50 and an alpha of round(127.5) = 128.
        float waveRadius = radius * waveInterpolator.getInterpolation(progress);
        int alpha = Math.round(255 * (1f - alphaInterpolator.getInterpolation(progress)));
        paint.setColor(color);
        // The clamp keeps the alpha in 0..255 when an interpolator overshoots: an interpolation of
        // 1.2 gives -51, which is drawn as 0.
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), waveRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Twice the radius, so the largest circle fits the intrinsic size.
        return radius * 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return radius * 2;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the circle fades and leaves the rest of the bounds empty.
        return PixelFormat.TRANSLUCENT;
    }
}
