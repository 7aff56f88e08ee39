/*
 * A borderless, transparent combo box look for clFlatComboBox, built on BasicComboBoxUI. The
 * constructor clears opacity and installUI clears the border. The renderer shows the label that
 * the box's data model maps to each value, and the arrow button is a small triangle painted by
 * hand. The current value is painted with no background fill, and the maximum size is pinned to
 * the preferred size. createRenderer and createArrowButton cast comboBox to clFlatComboBox, so
 * this UI only works on that class; any other JComboBox gives ClassCastException.
 */
package Weldedex.Zweegui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class FlatComboUI  extends BasicComboBoxUI {


 
    public FlatComboUI(JComponent comp) {
        comp.setOpaque(false);
    }

    @Override
    public void installUI(JComponent comp){
        super.installUI(comp);
        // Runs after super.installUI, which installs the look-and-feel border, so the null border
        // set here is the one kept.
        comboBox.setBorder(null);
    }

 
    @Override
    protected ListCellRenderer createRenderer() {
        return new FlatComboRenderer((clFlatComboBox)comboBox);
    }
    
    /**
     * Static factory that Swing's UIManager calls to get a separate UI instance for each
     * component.
     */
    public static ComponentUI createUI(JComponent c) {

        return new FlatComboUI(c);
    }
    
    @Override
    protected JButton createArrowButton() {
        return new FlatComboArrowButton((clFlatComboBox)comboBox);
    }
 
    @Override
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        ListCellRenderer renderer = comboBox.getRenderer();
        Component c;
        // The value is drawn as selected only while the box has focus and its popup is closed;
        // index -1 marks the closed display area rather than a list row.
        if (hasFocus && !isPopupVisible(comboBox)) {
            c = renderer.getListCellRendererComponent(listBox, comboBox
                    .getSelectedItem(), -1, true, false);
        } else {
            c = renderer.getListCellRendererComponent(listBox, comboBox
                    .getSelectedItem(), -1, false, false);
        }
        // The final false skips validating the renderer before it is painted into bounds.
        currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y,
                bounds.width, bounds.height, false);
    }
 
    /**
     * Left empty so nothing is filled behind the current value and the box stays transparent.
     */
    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds,
            boolean hasFocus) {
    }
 
    private class FlatComboRenderer extends JLabel implements ListCellRenderer {
        
        private clFlatComboBox comboBox;
 
        public FlatComboRenderer(clFlatComboBox comboBox) {
            this.comboBox = comboBox;
            // editor is the enclosing BasicComboBoxUI's field, so creating this renderer also
            // replaces the UI's editor with a plain JLabel.
            editor = new JLabel();
            this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            this.setOpaque(false);
        }
 
        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // Looks the value up in the box's model labels map; a missing entry only sets the text
            // to ???, and icon and tooltip are not reset.
            JLabel val = comboBox.dataModel.labels.get(value);
            if (val != null) {
                setIcon(val.getIcon());
                setText(val.getText());
                setToolTipText(val.getToolTipText());
            } else {
                setText("???");
            }
            // Colours and font always come from the list, so selected rows get no highlight.
            setForeground(list.getForeground());
            setFont(list.getFont());
            return this;
        }
 
    }
    /**
     * Pinning the maximum to the preferred size keeps layouts that honour maximum sizes from
     * stretching the box.
     */
    @Override
    public Dimension getMaximumSize(JComponent c) {
        return getPreferredSize(c);
    }

    
    private class FlatComboArrowButton extends JButton {
        /**
         * Preferred width and height in pixels; the layout may make the button bigger, and
         * paintComponent scales the arrow to the real size.
         */
        private static final int size = 3;
        clFlatComboBox combo;
        
        public FlatComboArrowButton(clFlatComboBox combo) {
            this.combo = combo;
            setBorder(null);
            setOpaque(false);
            setFocusable(false);
        }
        
        public Dimension getPreferredSize() {
            return new Dimension(size, size);
        }
        
        protected void paintComponent(Graphics g) {
            Color oldColor = g.getColor();
            
            int j = 0;
            
            Insets insets = getInsets();
            
            // inset the height and width
            int h = getHeight() - insets.top - insets.bottom;
            // Unlike the height, the width does not subtract the insets.
            int w = getWidth();
            int midh = (h / 2) - 1;
            int midw = (w / 2) - 1;
            // For a button 20 wide and 16 high with no insets: midh = 7, midw = 9, s = min(5, 7) =
            // 5.
            int s = Math.min(midh - 2, midw - 2);
            
            // Moves the origin to the centre; undone at the end so later painting on g is not
            // shifted.
            g.translate(midw, midh);
 
            if (combo.isEnabled()) {
                g.setColor(Color.BLACK);
            } else {
                g.setColor(Color.GRAY);
            }
            // With s = 5, rows run from j = -2 to 2 with half-widths 4 down to 0, drawing a
            // downward triangle 9 pixels wide and 5 rows tall.
            j = -(s / 2);
            // draw the arrow
            for (int i = s - 1; i >= 0; i--) {
                g.drawLine(-i, j, i, j);
                j++;
            }
            g.setColor(oldColor);
            g.translate(-midw, -midh);
            
        }
    }
}
