/*
 * Stand-in for Google Play services maps: Google's map service can't run here, so this holds only
 * the classes and members the app uses, without drawing a real map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
