// Stand-in for Google's map renderer (not served here).
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps SDK's Circle, this stub has no setCenter or remove.
 */
public final class Circle {
    private final LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double meters) {
        radius = meters;
    }
}
