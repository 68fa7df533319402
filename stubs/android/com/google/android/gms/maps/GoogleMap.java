// Stand-in for the Maps SDK class com.google.android.gms.maps.GoogleMap (Play services maps can't run here).
// The map keeps its state (type, zoom limits, layers, camera, markers, polylines, listeners) without drawing tiles.
// Camera moves run on the main thread as on a device: moveCamera applies the position at once and then reports
// move-started and idle; animateCamera reports move-started, and after its duration applies the position, reports
// idle and calls the callback's onFinish. A new move cancels a running animation (its callback gets onCancel).
// Test hooks (not in the real API): getMarkers(), getPolylines(), dragMarker(Marker, LatLng).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** The zoom range the map itself supports; the preferences narrow it. */
    private static final float LOWEST_ZOOM = 2.0f;
    private static final float HIGHEST_ZOOM = 21.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private float minZoom = LOWEST_ZOOM;
    private float maxZoom = HIGHEST_ZOOM;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private boolean trafficEnabled;
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).zoom(LOWEST_ZOOM).build();
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerDragListener markerDragListener;
    private Runnable runningAnimation;
    private CancelableCallback runningCallback;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = Math.max(LOWEST_ZOOM, minZoomPreference);
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        applyCamera(cameraPosition);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = Math.min(HIGHEST_ZOOM, maxZoomPreference);
        if (minZoom > maxZoom) {
            minZoom = maxZoom;
        }
        applyCamera(cameraPosition);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        cancelRunningAnimation();
        applyCamera(update.position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportMoveStarted();
                reportIdle();
            }
        });
    }

    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive: " + durationMs);
        }
        cancelRunningAnimation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportMoveStarted();
            }
        });
        runningCallback = callback;
        runningAnimation = new Runnable() {
            @Override
            public void run() {
                runningAnimation = null;
                runningCallback = null;
                applyCamera(update.position);
                reportIdle();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(runningAnimation, durationMs);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /** Removes every marker and polyline from the map. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** Test hook: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polylines now on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Test hook: a user long-presses a draggable marker on this map and drops it at the given position;
     * the drag listener gets start, drag and end as on a device.
     */
    public void dragMarker(Marker marker, LatLng dropPosition) {
        if (!markers.contains(marker) || !marker.isDraggable()) {
            return;
        }
        OnMarkerDragListener listener = markerDragListener;
        if (listener != null) {
            listener.onMarkerDragStart(marker);
        }
        marker.setPosition(dropPosition);
        if (listener != null) {
            listener.onMarkerDrag(marker);
            listener.onMarkerDragEnd(marker);
        }
    }

    private void applyCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        cameraPosition = zoom == position.zoom ? position : new CameraPosition.Builder().target(position.target).zoom(zoom).build();
    }

    private void cancelRunningAnimation() {
        if (runningAnimation != null) {
            handler.removeCallbacks(runningAnimation);
            CancelableCallback callback = runningCallback;
            runningAnimation = null;
            runningCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void reportMoveStarted() {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
    }

    private void reportIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
