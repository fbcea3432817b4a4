/*
 * Stand-in for Google Play services maps: Google's map service can't run here, so this holds only
 * the classes and members the app uses, without drawing a real map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
