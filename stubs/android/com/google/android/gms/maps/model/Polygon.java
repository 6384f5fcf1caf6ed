// Stand-in for Google's map renderer (not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Maps SDK's Polygon has no contains method, and it also has remove, holes and colours, which
 * this stub lacks.
 */
public final class Polygon {
    private List<LatLng> points;
    private boolean clickable;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> list) {
        points = new ArrayList<>(list);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Ray casting in degrees, as a tap inside the drawn shape. */
    public boolean contains(LatLng p) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i), b = points.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
