/*
 * Draws the image of its RecyclingImageView base clipped to a circle centred in the view, with the
 * shorter side as the diameter.
 */
package com.tortemex.duobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.tortemex.duobao.Imageloader.RecyclingImageView;

/**
 * An image view that shows its image inside a circle, for head images.
 */
public class RoundedImageView extends RecyclingImageView {
    /**
     * Reused and reset on every draw, so no Path is allocated per frame.
     */
    private final Path mClip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // For a 100x60 view the circle is centred at (50, 30) with radius 30, so 20 pixels at each
        // side are cut away.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on this canvas.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
