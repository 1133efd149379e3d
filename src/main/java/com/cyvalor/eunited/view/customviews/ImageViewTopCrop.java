/*
 * An ImageView that scales its drawable uniformly to the view's width and pins it to the top-left
 * corner, so any extra height is cut off at the bottom.
 */
package com.cyvalor.eunited.view.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTopCrop extends ImageView {

    public ImageViewTopCrop(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Example: a 1080-pixel-wide frame and a 540-pixel-wide drawable give a scale of 2.0 on both
     * axes. The pivot at 0,0 keeps the image's top edge fixed while the bottom overflows.
     */
    protected boolean setFrame(int l, int t, int r, int b) {
        // No drawable yet (e.g. image still loading): nothing to scale
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();

            float scale;
            // the frame being set, as getWidth() still gives the old one
            final int viewWidth = r - l;

            final int drawableWidth = getDrawable().getIntrinsicWidth();

            scale = (float) viewWidth / (float) drawableWidth;


            matrix.setScale(scale, scale,0, 0);
            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }



}
