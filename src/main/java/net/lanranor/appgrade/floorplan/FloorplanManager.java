package net.lanranor.appgrade.floorplan;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.lanranor.model.Place;

/**
 * Opens the floorplan. The event's floorplan type (Floorplan.retrieveFloorplanType) only names
 * its menu entry and icon here: every type is shown as the plan image with its stands.
 */
public class FloorplanManager {

    /**
     * places are highlighted on the plan; null shows the plan with nothing highlighted.
     */
    public static Fragment showFloorplan(ArrayList<Place> places) {
        long[] placeIds = new long[places == null ? 0 : places.size()];
        for (int i = 0; i < placeIds.length; i++) {
            placeIds[i] = places.get(i).getId();
        }
        return FloorplanFragment.newInstance(placeIds);
    }
}
