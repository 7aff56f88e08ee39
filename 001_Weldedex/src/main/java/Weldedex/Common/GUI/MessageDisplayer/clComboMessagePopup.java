/*
 * Shows a popup under the associated combo that lists the nodeList entries as a two-level tree,
 * lets the user pick one and passes the choice back to the combo. showPopup rebuilds the tree from
 * nodeList on every call: a TitleNode opens a new group under the hidden root, and every other
 * node goes into the latest group, or straight under the root if no title has come yet. A single
 * left click or Enter validates the selection. It either sets the chosen message on the combo or
 * asks the combo to prepare for a new message of the chosen class. Escape hides the popup, Delete
 * asks the combo to remove a listed message, and Up/Down move the selection one row. A combo must
 * be set before showPopup is called.
 */
package Weldedex.Common.GUI.MessageDisplayer;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clBeatTimeMsg;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.GUI.DefaultNode;
import Weldedex.Common.GUI.MessageNode;
import Weldedex.Common.GUI.NewMessageNode;
import Weldedex.Common.GUI.TitleNode;
import Weldedex.Common.GUI.clComboMessage;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The popup (ToolTip actually) associated to clComboMessage
 */
public class clComboMessagePopup<T> extends JPopupMenu {
    
    /**
     * Cancelled, when set, as soon as a new-message node is validated.
     */
    private TimerTask ShowNewMessageDlg_Task = null;
    private Timer timer = null;
    
    /**
     * Reference to the combo associated to this popup Menu
     */
    protected clComboMessage<T> combo = null;
    /**
     * List of nodes currently displayed
     */
    final protected ArrayList<DefaultNode<T>> nodeList = new ArrayList<DefaultNode<T>>();
    
    /**
     * Component the popup hangs from; setComboMessage makes it the combo, and showPopup places the
     * popup against its bottom edge.
     */
    protected Component popupLocator;

    /**
     * ndeTop is the hidden root; ndeSub is the group that showPopup is filling, and after its loop
     * it is the last group created, or the root when nodeList has no TitleNode.
     */
    private DefaultMutableTreeNode ndeSub, ndeTop;
    private clComboMessagePopupTree treMessages;
    private DefaultTreeModel model;
    private JScrollPane sclMessages;

    /**
     * Constructor with an associated combo
     * @param combo clComboMessage
     * @throws IllegalArgumentException
     */
    public clComboMessagePopup(clComboMessage<T> combo) {
        // The tree is built before the combo is checked, so a null combo is rejected only after
        // the popup's components exist.
        this();
        if (combo == null) {
            throw new IllegalArgumentException("A clComboMessage is required for a clComboMessagePopup");
        }
        this.setComboMessage(combo);
    }
    
    /**
     * Simple constructor without an associated combo
     */
    public clComboMessagePopup() {
        super();
        // A failure while building is only logged to the application log, not rethrown.
        try {
            jbInit();
        }
        catch (Exception exception) {
            exception.printStackTrace(ATVSTECentral.logger().log1);
        }
    }

    public void setComboMessage(clComboMessage<T> combo) throws IllegalArgumentException {
        // A popup can belong to at most one combo: a second non-null combo is refused, while
        // passing null clears both the combo and the locator.
        if (this.combo != null && combo != null) throw new IllegalArgumentException("This ComboPopup belongs already to a ComboMessage");
        this.combo = combo;
        this.popupLocator = combo;
    }
    
    /**
     * Build the popup content
     * @throws Exception
     */
    private void jbInit() throws Exception {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        this.setBorderPainted(true);
        this.setBorder(BorderFactory.createLineBorder(Color.black));
        this.setOpaque(false);
        this.setDoubleBuffered(true);
        this.setFocusable(true);

        // The root's text never shows, because root visibility is turned off below; only its
        // children become rows.
        ndeTop = new DefaultMutableTreeNode("---------");
        model = new DefaultTreeModel(ndeTop);
        treMessages = new clComboMessagePopupTree(model);
        treMessages.setAlignmentX((float).0);
        treMessages.addMouseListener(new MouseHandler());
        // Client property read by Swing's Metal look and feel to draw no connecting lines between
        // rows.
        treMessages.putClientProperty("JTree.lineStyle", "None");
        treMessages.setShowsRootHandles(true);
        treMessages.setRootVisible(false);
        // Scrollbars appear only when the tree outgrows the popup.
        sclMessages = new JScrollPane(treMessages,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sclMessages.setBorder(null);
        this.add(sclMessages);
    }

    /**
     * Show the popup on screen
     */
    public void showPopup() {
        // IllegalAccessError is an Error, so handlers that catch only Exception will not catch it.
        if (combo == null) {
            throw new IllegalAccessError("The popup cannot be shown, he has no combo associated");
        }
        T currentMessage = combo.getMessage();
        TreePath toSelectPath = null;
        DefaultMutableTreeNode nde;
        // Resetting the group pointer and clearing the old rows makes each call rebuild the tree
        // from nodeList's current contents.
        ndeSub = ndeTop;
        ndeTop.removeAllChildren();
        // Example: nodeList [Title A, msg1, New, Title B, msg2] gives root groups A (msg1, New)
        // and B (msg2); entries before the first title sit directly under the root.
        for (DefaultNode node: nodeList) {
            if (node instanceof TitleNode) {
                ndeSub = new DefaultMutableTreeNode(node);
                ndeTop.add(ndeSub);
            } else if (node instanceof MessageNode) {
                nde = new DefaultMutableTreeNode(node);
                ndeSub.add(nde);
                // Check if this message is the selected one and update the selection
                if ((currentMessage == null && ((MessageNode)node).message == null) || (currentMessage != null && currentMessage.equals(((MessageNode)node).message))) {
                    toSelectPath = new TreePath(nde.getPath());
                }
            } else if (node instanceof NewMessageNode) {
                nde = new DefaultMutableTreeNode(node);
                ndeSub.add(nde);
            } else {
                nde = new DefaultMutableTreeNode(node);
                ndeSub.add(nde);
            }
        }
        // The nodes were added directly, without model events, so reload is needed for the tree to
        // see the new structure.
        model.reload();
        // Expands the last group filled; the loop below expands each other non-leaf group as well.
        treMessages.expandPath(new TreePath(ndeSub.getPath()));
        treMessages.setMinimumSize(new Dimension((int)combo.getMinimumSize().getWidth(),60));
        treMessages.validate();
        this.setMinimumSize(new Dimension((int)combo.getMinimumSize().getWidth(),60));
        
        Enumeration e = ndeTop.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            // A title with no entries is a leaf and has nothing to expand.
            if (n.isLeaf()) continue;
            treMessages.expandRow(treMessages.getRowForPath(new TreePath(n.getPath())));
        }
        // The selection is set only after the groups are expanded, so the matching row is visible.
        if (toSelectPath != null) {
            treMessages.setSelectionPath(toSelectPath);
        }
        
        // Placed at x 0 and y equal to the locator's height, so the popup's top meets the
        // locator's bottom edge; pack then sizes it to the rebuilt tree.
        super.show(popupLocator, 0, popupLocator.getHeight()); // As a Tooltip
        pack();
        // The key bindings live in the tree's focused input map, so the tree must hold focus for
        // Escape, Enter, Delete and the arrows to work.
        treMessages.requestFocusInWindow();
    }
    
    /**
     * Hide the popup
     */
    public void hidePopup() {
        this.setVisible(false);
    }
    
    /**
     * The selection has been validated in the popup
     */
    public void SelectionValidated() {
        // Acts on the lead selected node; with nothing selected the call does nothing.
        DefaultMutableTreeNode node =
        ( DefaultMutableTreeNode ) treMessages.getLastSelectedPathComponent();
        if(node == null)
            return;
        // Get the user object
        DefaultNode nodeInfo =
        (DefaultNode) node.getUserObject();
        if(nodeInfo instanceof MessageNode)
        {
            T SelectedMessage = (T) ((MessageNode) nodeInfo).message;
            // The popup is hidden before the combo is updated, and focus goes back to the combo
            // afterwards.
            hidePopup();
            System.err.println("Selection occured in the popup: "+(SelectedMessage != null ? SelectedMessage.toString() : "NULL" ));
            combo.setMessage(SelectedMessage);
            combo.requestFocus();
        }
        else if (nodeInfo instanceof NewMessageNode)
        {
            // A new-message choice first cancels the pending task, if one is set.
            if (ShowNewMessageDlg_Task != null) ShowNewMessageDlg_Task.cancel();
            hidePopup();
            System.err.println("Selection occured of a new Node in the popup: "+ ((NewMessageNode) nodeInfo).messageClass.toString());
            // A failure while preparing the combo is only logged; the popup stays hidden and focus
            // still returns to the combo.
            try {
                combo.prepareForNewMessage(((NewMessageNode)nodeInfo).messageClass);
            } catch (Exception ex) {
                ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Some error while trying to prepare combo for new message",ex));
            }
            combo.requestFocus();
        }
        else if (! (nodeInfo instanceof TitleNode)) {
            // Any other kind of node gets a warning box; a TitleNode falls through all branches,
            // so clicking a title does nothing and the popup stays open.
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                    "This message cannot be used for the desired purpose",
                    ATVSTECentral.ApplicationName(),
                    JOptionPane.WARNING_MESSAGE);
        }
    }
    
    
    /**
     * The tree used in the popup to display the combo list
     */
    class clComboMessagePopupTree extends JTree {
        
        public clComboMessagePopupTree(DefaultTreeModel newModel) {
            super(newModel);
            // The renderer derives its bold and italic variants from the tree's own font.
            this.setCellRenderer(new PopupTreeRenderer(this.getFont()));
            this.setEditable(false); // rows hold messages, not text to edit
            
            // Manage Escape, Enter, Delete and arrow key events
            InputMap inputMap = this.getInputMap();
            ActionMap actionMap = this.getActionMap();
            // These entries in the tree's own input map take precedence over the look and feel's
            // defaults for the same keys.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Exit");
            actionMap.put("Exit", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    clComboMessagePopup.this.hidePopup();
                    clComboMessagePopup.this.combo.requestFocus();
                }
            } );
            // Enter goes through the same validation path as a single left click.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Select");
            actionMap.put("Select", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    clComboMessagePopup.this.SelectionValidated();
                }
            } );
            // Delete removes the selected message only when the combo agrees.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
            actionMap.put("Delete", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    clComboMessagePopupTree.this.DeleteRow();
                }
            } );
            // Up and Down are rebound so the selection moves exactly one visible row, as
            // MoveSelection does.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "MoveUp");
            actionMap.put("MoveUp", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    clComboMessagePopupTree.this.MoveSelection(true);
                }
            } );
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "MoveDown");
            actionMap.put("MoveDown", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    clComboMessagePopupTree.this.MoveSelection(false);
                }
            } );
        }
        
        /**
         * Delete the selected row
         */
        protected void DeleteRow() {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
            // Only a MessageNode with a non-null message can be deleted, and its row is removed
            // only when the combo's removeListedMessage reports success.
            if(node == null)  return;
            
            // Get the user object
            DefaultNode nodeInfo = (DefaultNode) node.getUserObject();
            
            // If it is a Message and not the new entry, we can delete it.
            if (nodeInfo instanceof MessageNode && ((MessageNode)nodeInfo).getMessage() != null) {
                // Ask the combo to delete this message and remove the row if the message has been deleted.
                if (combo.removeListedMessage(( T ) ((MessageNode)nodeInfo).getMessage())) {
                    // Delete the Node from the tree
                    int row = this.getRowForPath(new TreePath(node.getPath()));
                    ((javax.swing.tree.DefaultTreeModel)this.getModel()).removeNodeFromParent(node);
                    // The row is read before the node is removed; afterwards the selection moves
                    // to the row just above, for example deleting row 3 selects row 2.
                    this.removeSelectionRow(row);
                    row--;
                    this.setSelectionRow(row);
                }
            }
        }
        
        /**
         * Rows count only visible nodes, so moving from row 4 upward selects row 3 even when that
         * row is a group title.
         */
        protected void MoveSelection(boolean up) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
            if(node == null)  return;
            int row = this.getRowForPath(new TreePath(node.getPath()));
            if (up) row--; else row++; // We want to change the row number depending on the parameter received
            this.setSelectionRow(row);
        }
        
        /**
         * Getting access to modify the cell's renderer
         */
        class PopupTreeRenderer extends DefaultTreeCellRenderer {
            /**
             * Fonts are built once here, so rendering a row only switches between them.
             */
            Font plain = null;
            Font bold = null;
            Font italic = null;
            JTree tree;
    
            public PopupTreeRenderer(Font plain) {
                this.plain = plain;
                this.bold = plain.deriveFont(Font.BOLD);
                this.italic = plain.deriveFont(Font.ITALIC);
                // No icons are drawn, so rows show text only.
                this.setClosedIcon(null);
                this.setOpenIcon(null);
                this.setLeafIcon(null);
            }
    
            @Override
            public Component getTreeCellRendererComponent(
                    JTree tree,
                    Object value,
                    boolean sel,
                    boolean expanded,
                    boolean leaf,
                    int row,
                    boolean hasFocus) {
    
                // The superclass sets the text, colors and selection look; the lines below then
                // adjust font and color for each node type.
                super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                // The font is reset on each call because this single renderer component paints
                // every row.
                this.setFont(this.plain);
                if (node.getUserObject() instanceof MessageNode) {
                    MessageNode mn = (MessageNode)node.getUserObject();
                    // A used message is drawn blue only while unselected, so a selected row keeps
                    // the selection colors.
                    if (mn.used && !sel) {
                        this.setForeground(SystemColor.BLUE); // Change the cell color
                    }
                } else if (node.getUserObject() instanceof NewMessageNode) {
                    NewMessageNode mn = (NewMessageNode)node.getUserObject();
                    // isAssignableFrom also matches subclasses of each message class.
                    if (clMidiMsg.class.isAssignableFrom(mn.messageClass)) {
                        this.setText("New Midi Message Definition");
                    } else if (clBeatTimeMsg.class.isAssignableFrom(mn.messageClass)) {
                        this.setText("New Beat Definition");
                    } else {
                        this.setText("Unknown new definition");
                    }
                    this.setFont(this.italic);
                } else if (node.getUserObject() instanceof TitleNode) {
                    this.setFont(this.bold); // Set a special Font to it
                } else {
                    // Nodes of any unlisted kind are drawn in the inactive text color.
                    this.setForeground(SystemColor.textInactiveText);
                }
                return this;
            }
        }
    }
    
    
    /**
     * Handle mouse events on the popup tree
     */
    class MouseHandler extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a single left click validates; the second click of a double click has a count
            // of 2 and is ignored, though its first click has already validated.
            if (e.getClickCount()==1 && e.getButton() == MouseEvent.BUTTON1) {  // If the click is only in simple (not double clicked) and with the first button in the mouse.
                SelectionValidated();
            }
        }
    }
}
