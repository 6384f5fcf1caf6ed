// Stand-in for the camera's barcode detector (a device; not served here): the code that was read.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public int describeContents() {
        return 0;
    }
}
