/*
 * Interface for building an ImageIcon from a path string.
 */
package Weldedex.Common.Misc;

import javax.swing.ImageIcon;

public interface itIconCreator {

    public ImageIcon createIcon(String path);
}
