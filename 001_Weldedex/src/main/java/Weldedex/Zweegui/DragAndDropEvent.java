/*
 * Holds the data of one drag and drop gesture: where it started, where it was dropped, and whether
 * Control was held.
 */
package Weldedex.Zweegui;

import java.awt.Point;

public class DragAndDropEvent {

    private Point dropPoint;
    private Point startPoint;
    private boolean ctrlkey = false;

    public DragAndDropEvent(Point startPoint, Point dropPoint, boolean ctrlkey) {
        this.startPoint = startPoint;
        this.dropPoint = dropPoint;
        this.ctrlkey = ctrlkey;
        // The null check runs after the fields are assigned, but the throw means no event with a
        // null point ever reaches a caller.
        if (startPoint == null || dropPoint == null) {
            throw new NullPointerException("Start en End point of drag and drop cannot be bull");
        }
    }

    /**
     * Returns the stored Point itself, so changing it changes this event.
     */
    public Point getDropLocation() {
        return dropPoint;
    }

    public Point getStartLocation() {
        return startPoint;
    }

    public boolean isControlDown() {
        return ctrlkey;
    }
}
