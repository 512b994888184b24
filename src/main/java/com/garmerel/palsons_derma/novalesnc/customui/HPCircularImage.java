/*
 * Clips every draw to a circle centred in the view, with a radius of half the shorter side. For
 * example, a 200×100 view clips to a radius-50 circle at (100, 50), cutting off the sides. The
 * path is rebuilt on each draw, so a size change takes effect on the next frame.
 */
package com.garmerel.palsons_derma.novalesnc.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits the view.
 */
public class HPCircularImage extends ImageView {
    private final Path circle = new Path();

    public HPCircularImage(Context context) {
        super(context);
    }

    public HPCircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip is set before super.onDraw, so the image itself is drawn only inside the
        // circle.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
