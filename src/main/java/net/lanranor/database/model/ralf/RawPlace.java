/*
 * Holds one floorplan place parsed from a content answer: a rectangle set by x, y, width and
 * height, the floor number it lies on, and its name and info, all read-only once parsed.
 */
package net.lanranor.database.model.ralf;

/**
 * Place of the floorplan (stand, wall, service, floor...) with its position and size.
 */
public class RawPlace extends RawEntity {

    private String name;
    private String info;
    private long x;
    private long y;
    private long width;
    private long height;
    private long floor;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getFloor() {
        return floor;
    }

}
