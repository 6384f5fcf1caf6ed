/*
 * Lets Picasso show images as circles: the source is swapped for a round copy and recycled, and
 * the key names this transform in Picasso's cache.
 */
package com.fenmenix.alkolarm.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops Picasso's images to a circle.
 */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Utils.getRoundBitmap(source);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
