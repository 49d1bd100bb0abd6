package com.tools.route;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route overlays: keeps the lines a subclass draws so they can be removed together,
 * and moves the camera to show the whole route.
 */
public class RouteOverlay {
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    private List<Polyline> allPolyLines = new ArrayList<Polyline>();

    public RouteOverlay(Context context) {
    }

    /**
     * Line width in pixels.
     */
    public float getRouteWidth() {
        return 18f;
    }

    /**
     * Removes the start and end markers and every line added through addPolyLine.
     */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
    }

    /**
     * Fits the camera to getLatLngBounds with a 100 px margin.
     */
    public void zoomToSpan() {
        try {
            mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 100));
        } catch (Throwable e) {
            // The map refuses bounds before it has been laid out.
            e.printStackTrace();
        }
    }

    /**
     * Start and end points; subclasses add their own.
     */
    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));
        return b.build();
    }

    protected void addPolyLine(PolylineOptions options) {
        allPolyLines.add(mAMap.addPolyline(options));
    }
}
