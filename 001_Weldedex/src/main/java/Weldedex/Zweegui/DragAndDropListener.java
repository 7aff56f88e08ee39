/*
 * Callback interface that receives a DragAndDropEvent when an item is dropped.
 */
package Weldedex.Zweegui;

public interface DragAndDropListener {

    public void itemDropped(DragAndDropEvent dndevent);
}
