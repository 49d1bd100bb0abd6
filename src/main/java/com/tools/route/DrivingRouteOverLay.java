/*
 * Draws one AMap driving path as polylines, coloured by traffic status when the path carries
 * traffic segments. The constructor only stores the map, the path and the endpoints. addToMap
 * walks every step's polyline, removes the start and end markers, and then either splits the route
 * into runs of equal status through colorWayUpdate or draws one green line. Dotted lines join the
 * start and end points to the coloured runs. Map bounds come from the start, end and through
 * points, and removeFromMap clears through-point markers after the base overlay cleanup.
 */
package com.tools.route;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverLay extends RouteOverlay {
    private DrivePath drivePath;
    private List<LatLonPoint> throughPointList;
    private List<Marker> throughPointMarkerList = new ArrayList<Marker>();
    /**
     * Filled by addToMap with every step point, excluding the start and end points.
     */
    private List<LatLng> mLatLngsOfPath;
    /**
     * All steps' traffic segments in step order, rebuilt on each addToMap call.
     */
    private List<TMC> tmcs;

    /**
     * The run currently being built in colorWayUpdate. Its colour is set only when the run is
     * flushed to the map.
     */
    private PolylineOptions mPolylineOptionscolor = null;
    private PolylineOptions mPolylineOptions;
    /**
     * Selects traffic colouring. The plain green line is drawn when this is false or when no
     * traffic segments came back.
     */
    private boolean isColorfulline = true;
    /**
     * A width of 0 makes addToMap return without drawing anything.
     */
    private float mWidth = 25;

    public DrivingRouteOverLay(Context context, AMap amap, DrivePath drivePath,
                               LatLonPoint startPoint, LatLonPoint endPoint,
                               List<LatLonPoint> throughPointList) {
        super(context);
        this.mAMap = amap;
        this.drivePath = drivePath;
        // Start and end must be non-null, since convertToLatLng reads them directly. The
        // through-point list may be null.
        this.startPoint = convertToLatLng(startPoint);
        this.endPoint = convertToLatLng(endPoint);
        this.throughPointList = throughPointList;
    }

    @Override
    public float getRouteWidth() {
        return mWidth;
    }

    public void setRouteWidth(float width) {
        mWidth = width;
    }

    public void addToMap() {
        // Runs before the early returns, so a fresh green options object with the current width
        // exists even when nothing is drawn.
        initPolylineOptions();
        try {
            if (mAMap == null)
                return;
            // With no map, a zero width or no path, it returns before any marker is removed.
            if (mWidth == 0 || drivePath == null)
                return;
            mLatLngsOfPath = new ArrayList<LatLng>();
            tmcs = new ArrayList<TMC>();
            List<DriveStep> drivePaths = drivePath.getSteps();
            // The plain line runs from the start point, through every step point in order, to the
            // end point.
            mPolylineOptions.add(startPoint);
            for (DriveStep step : drivePaths) {
                List<LatLonPoint> latlonPoints = step.getPolyline();
                List<TMC> tmcSection = step.getTMCs();
                tmcs.addAll(tmcSection);
                for (LatLonPoint latlonpoint : latlonPoints) {
                    mPolylineOptions.add(convertToLatLng(latlonpoint));
                    mLatLngsOfPath.add(convertToLatLng(latlonpoint));
                }
            }
            mPolylineOptions.add(endPoint);
            // The start and end markers are removed and cleared even though the route itself is
            // still drawn.
            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }
            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }
            // Traffic colouring needs at least one segment. Otherwise the single green line built
            // in mPolylineOptions is added.
            if (isColorfulline && tmcs.size() > 0) {
                colorWayUpdate(tmcs);
            } else {
                showPolyline();
            }

        } catch (Throwable e) {
            // Any failure is only printed, so the caller sees no error and lines added before the
            // failure stay on the map.
            e.printStackTrace();
        }
    }

    private void initPolylineOptions() {
        mPolylineOptions = null;
        mPolylineOptions = new PolylineOptions();
        mPolylineOptions.color(Color.GREEN).width(getRouteWidth());
    }

    private void showPolyline() {
        addPolyLine(mPolylineOptions);
    }

    /**
     * 多颜色改变路段
     */
    private void colorWayUpdate(List<TMC> tmcSection) {
        if (mAMap == null)
            return;
        if (tmcSection != null && tmcSection.size() > 0) {
            PolylineOptions virtualPolylineOptions = new PolylineOptions();
            // A dotted line bridges the start point to the first point of the first traffic
            // segment.
            virtualPolylineOptions.add(startPoint).add(convertToLatLng(tmcSection.get(0).getPolyline().get(0))).setDottedLine(true);
            addPolyLine(virtualPolylineOptions);
            String statusLast = "";
            mPolylineOptionscolor = null;
            for (int i = 0; i < tmcSection.size(); i++) {
                TMC segmentColor = tmcSection.get(i);
                List<LatLonPoint> latlonPoints = segmentColor.getPolyline();
                String status = segmentColor.getStatus();
                // Consecutive segments with the same status extend one run. Starting at index 1
                // leaves out the first point of each extending segment.
                if (statusLast.equals(status)) {
                    for (int j = 1; j < latlonPoints.size(); j++)
                        mPolylineOptionscolor.add(convertToLatLng(latlonPoints.get(j)));
                } else {
                    // On a status change, the finished run is drawn in its own status colour
                    // before a new run starts with all points of this segment. Example: statuses
                    // A, A, B give one A run of segments 0 and 1, drawn when segment 2 arrives,
                    // then a B run drawn at the end.
                    if (mPolylineOptionscolor != null)
                        addPolyLine(mPolylineOptionscolor.color(getColor(statusLast)));

                    mPolylineOptionscolor = null;
                    mPolylineOptionscolor = new PolylineOptions().width(
                            getRouteWidth());
                    statusLast = segmentColor.getStatus();
                    for (int j = 0; j < latlonPoints.size(); j++)
                        mPolylineOptionscolor.add(convertToLatLng(latlonPoints.get(j)));
                }
                // At the last segment, the open run is flushed and a dotted line joins its final
                // point to the end point.
                if (i == tmcSection.size() - 1 && mPolylineOptionscolor != null) {
                    addPolyLine(mPolylineOptionscolor.color(getColor(statusLast)));
                    PolylineOptions endPolylineOptions = new PolylineOptions();
                    endPolylineOptions.add(convertToLatLng(latlonPoints.get(latlonPoints.size() - 1))).add(endPoint).setDottedLine(true);
                    addPolyLine(endPolylineOptions);
                }
            }
        }
    }

    /**
     * 根据不同的路段拥堵情况返回不同的颜色值
     *
     * @param status
     * @return
     */
    private int getColor(String status) {
        // Four status strings map to fixed colours, and any other status falls back to a fifth
        // colour.
        if (status.equals("畅通"))
            return Color.parseColor("#32CD32");
        else if (status.equals("缓行"))
            return Color.parseColor("#FF8C00");
        else if (status.equals("拥堵"))
            return Color.parseColor("#FF0000");
        else if (status.equals("严重拥堵"))
            return Color.parseColor("#8B0000");
        else
            return Color.parseColor("#6495ED");
    }

    /**
     * 经纬坐标点转换
     * @param point
     * @return
     */
    public LatLng convertToLatLng(LatLonPoint point) {
        // Copies latitude and longitude as they are into the map's LatLng type. A null point
        // throws here.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    @Override
    protected LatLngBounds getLatLngBounds() {
        // The bounds cover only the start, end and through points, not the step polylines.
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));
        if (throughPointList != null && throughPointList.size() > 0) {
            for (int i = 0; i < throughPointList.size(); i++) {
                b.include(new LatLng(throughPointList.get(i).getLatitude(),
                        throughPointList.get(i).getLongitude()));
            }
        }
        return b.build();
    }

    /**
     * 去除DriveLineOverlay
     */
    @Override
    public void removeFromMap() {
        try {
            // The base overlay cleanup runs first, so it still happens when there are no
            // through-point markers.
            super.removeFromMap();
            if (throughPointMarkerList == null
                    || throughPointMarkerList.size() <= 0)
                return;
            for (int i = 0; i < throughPointMarkerList.size(); i++) {
                throughPointMarkerList.get(i).remove();
            }
            // Clearing the list keeps a second call from removing the same markers again.
            throughPointMarkerList.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
