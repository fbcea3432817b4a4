/*
 * Stand-in for Google Play services maps: Google's map service can't run here, so this holds only
 * the classes and members the app uses, without drawing a real map.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the camera position and the markers it is given.
 */
public class GoogleMap {

    private CameraPosition mCameraPosition;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void clear() {
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}
