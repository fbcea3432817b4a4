package net.lanranor.model;

/**
 * Place of the floorplan (a stand, a room...). Only its id and name are used.
 */
public class Place extends Entity {

    public static final String ENTITY = "place";

    public Place() {
        super(ENTITY);
    }

}
