/*
 * Makes a label act as a clickable link: it shows a hand cursor and the URL as tooltip, and each
 * click asks the desktop browser to open the URL. When no browser can be used or the URL cannot be
 * parsed, the failure is logged and nothing else happens.
 */
package Weldedex.Zweegui;

import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that is a link: a click opens its URL in the browser.
 */
public class clUrlLabel extends JLabel {

    private final String url;

    public clUrlLabel(String url) {
        this(null, url);
        // The text is set after delegating, so this form shows the URL as an HTML link while the
        // icon form shows only the icon.
        setText("<html><a href=\"#\">" + url + "</a></html>");
    }

    public clUrlLabel(Icon icon, String url) {
        super(icon);
        this.url = url;
        setToolTipText(url);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                open();
            }
        });
    }

    private void open() {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            ATVSTECentral.logger().log1.println("Cannot open " + url + ": no browser available");
            return;
        }
        try {
            // new URI throws for a malformed URL; that failure is caught and logged below like any
            // other.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            ATVSTECentral.logger().log1.println(GenericException.FormatMessage("Cannot open " + url, ex));
        }
    }
}
