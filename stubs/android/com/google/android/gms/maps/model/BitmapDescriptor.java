// Stand-in for Google's map renderer (not served here): a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image the renderer would draw. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
