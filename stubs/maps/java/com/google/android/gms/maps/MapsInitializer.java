/*
 * Stand-in for Google Play services maps: Google's map service can't run here, so this holds only
 * the classes and members the app uses, without drawing a real map.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * Nothing to set up in the stand-in; returns 0 as the real one does on success.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
