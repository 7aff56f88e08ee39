package Weldedex.Zweegui;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Mouse and mouse-motion listener dragging an item of a component: while dragging,
 * a translucent image of the item follows the mouse on the frame's glass pane;
 * on release the listeners get the start and drop points in the component's coordinates.
 */
public abstract class clDragAndDrop extends MouseAdapter {

    /**
     * Glass pane showing a translucent image of the dragged item under the mouse.
     */
    public static class GhostGlassPane extends JPanel {

        private final AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        private BufferedImage image = null;
        private Point location = new Point(0, 0);

        public GhostGlassPane() {
            setOpaque(false);
        }

        public void setImage(BufferedImage image) {
            this.image = image;
        }

        public void setPoint(Point location) {
            this.location = location;
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (image == null) return;
            Graphics2D g2 = (Graphics2D) g;
            g2.setComposite(composite);
            g2.drawImage(image, location.x - image.getWidth() / 2, location.y - image.getHeight() / 2, null);
        }
    }

    protected final GhostGlassPane glassPane;
    private final List<DragAndDropListener> listeners = new ArrayList<DragAndDropListener>();
    private Point startPoint = null;
    private BufferedImage ghost = null;
    private boolean dragging = false;

    public clDragAndDrop(GhostGlassPane glassPane) {
        this.glassPane = glassPane;
    }

    public void addDragAndDropListener(DragAndDropListener listener) {
        listeners.add(listener);
    }

    /**
     * @return The image shown under the mouse while the item pressed in mevent is dragged
     */
    protected abstract BufferedImage makeGhostImage(MouseEvent mevent);

    @Override
    public void mousePressed(MouseEvent mevent) {
        startPoint = mevent.getPoint();
        ghost = makeGhostImage(mevent);
    }

    @Override
    public void mouseDragged(MouseEvent mevent) {
        if (startPoint == null) return;
        if (!dragging) {
            dragging = true;
            glassPane.setImage(ghost);
            glassPane.setVisible(true);
        }
        glassPane.setPoint(SwingUtilities.convertPoint(mevent.getComponent(), mevent.getPoint(), glassPane));
        glassPane.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent mevent) {
        Point start = startPoint;
        boolean dropped = dragging;
        startPoint = null;
        ghost = null;
        dragging = false;
        if (!dropped) return;
        glassPane.setVisible(false);
        glassPane.setImage(null);
        DragAndDropEvent event = new DragAndDropEvent(start, mevent.getPoint(), mevent.isControlDown());
        for (DragAndDropListener listener : listeners) listener.itemDropped(event);
    }
}
