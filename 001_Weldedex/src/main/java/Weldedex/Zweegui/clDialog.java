/*
 * Abstract JDialog base that sends Escape and Enter key presses to subclass hooks and centres
 * itself over its parent when shown. Every constructor calls the overridable init after the
 * JDialog constructor returns. That means a subclass's init runs before the subclass's own field
 * initialisers and constructor body. keyPressed only fires once the dialog is added as a
 * KeyListener to some component, which this class never does itself.
 */
package Weldedex.Zweegui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;

public abstract class clDialog extends JDialog implements KeyListener{

    public clDialog() throws HeadlessException {
        super();
        init();
    }

    public clDialog(Dialog owner) throws HeadlessException {
        super(owner);
        init();
    }

    public clDialog(Dialog owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public clDialog(Frame owner) throws HeadlessException {
        super(owner);
        init();
    }

    public clDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init();
    }

    public clDialog(Dialog owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public clDialog(Dialog owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public clDialog(Frame owner, String title) throws HeadlessException {
        super(owner, title);
        init();
    }

    public clDialog(Frame owner, String title, boolean modal) throws HeadlessException {
        super(owner, title, modal);
        init();
    }

    public clDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) throws HeadlessException {
        super(owner, title, modal, gc);
        init();
    }

    public clDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        init();
    }

    /**
     * Empty hook; an override must not rely on subclass fields, which are not yet initialised when
     * it runs.
     */
    protected void init() {
    }

    @Deprecated
    @Override
    public void show() {
        // center the dialog over its parent
        Container container = this.getParent();
        // Centring uses the size from before pack: a 400x300 parent at (100,50) and a 200x100
        // dialog put the dialog at (200,150).
        Dimension dlgSize = this.getPreferredSize();
        Dimension frmSize = container.getSize();
        Point loc = container.getLocation();
        this.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);

        // pack resizes the dialog but keeps the location just set.
        pack();
        super.show();
    }

    /**
     * Other keys are ignored; keyTyped and keyReleased do nothing.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            EscapePressed(e);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            EnterPressed(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    protected abstract void EscapePressed(KeyEvent e);

    protected abstract void EnterPressed(KeyEvent e);
}
