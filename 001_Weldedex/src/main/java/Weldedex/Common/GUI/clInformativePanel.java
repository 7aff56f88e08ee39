/*
 * A popup panel of caption/value rows whose values are re-read on a repeating timer, but only
 * while the panel is visible. Each row is an Information label: its bold caption goes in grid
 * column 0 and its refreshed text in column 1. The timer calls refresh(), which asks every
 * Information for a new message. MouseActivater shows such a panel once the mouse has rested on a
 * component for a delay, and hides it when the mouse leaves.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.clTaskTimer;
import Weldedex.Common.Misc.clTaskTimerForSwing;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class clInformativePanel extends JPopupMenu
{

  /**
   * refreshRate is the period handed to the repeating refresh scheduler, and delayBeforShowUp is
   * the delay handed to the hover timer in MouseActivater.
   */
  private static final int refreshRate=500,
                           delayBeforShowUp=2000;

  protected GridBagConstraints gc;
  /**
   * Starts at -1 so that the pre-increment in add(Information) gives the first row gridy 0.
   */
  private int gcindex=-1;
  private JPanel panel;
  /**
   * A HashSet, so refresh() visits the rows in no fixed order, and adding the same Information
   * twice stores it only once.
   */
  private Set<Information> infos=new HashSet<Information>();

  private JComponent compo;
  private clTaskTimerForSwing scheduler;

  public clInformativePanel(JComponent compo)
  {
    super();
    this.compo=compo;
    jbInit();
  }

  public clInformativePanel(String label)
  {
    super(label);
    this.compo=null; // no component: start() shows the panel at the top left of the screen
    jbInit();
  }

  private void jbInit()
  {
    gc=new GridBagConstraints();
    gc.anchor=GridBagConstraints.WEST;
    gc.fill=GridBagConstraints.HORIZONTAL;

    setLayout(new GridBagLayout());

    this.setBorderPainted(true);
    this.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(Color.black,1),
      BorderFactory.createEmptyBorder(0,2,0,2)));
    this.setBackground(new Color(158, 255, 163));
    this.setOpaque(true);
    this.setDoubleBuffered(true);
    this.setFocusable(false);

    // The scheduler is only created here; setVisible starts and stops it, so nothing polls while
    // the panel is hidden.
    scheduler=new clTaskTimerForSwing(
      new Runnable(){
        public void run() { refresh(); } }, 0L, refreshRate);
  }

  public void add(itValueGiver giver)
  {
    add(new ValueGiverLabel(giver));
  }

  public void add(Information info)
  {
    this.infos.add(info);

    gc.gridx=0;
    gc.gridy=++gcindex;
    gc.gridwidth=1;
    JLabel labGiver=info.getLabel();
    labGiver.setFont(labGiver.getFont().deriveFont(Font.BOLD));
    add(labGiver, gc);

    gc.gridx=1;
    add(info, gc);
  }

  public void stop()
  {
    setVisible(false);
  }
  public void start()
  {
    // The popup is placed 4 pixels in from the component's left and 4 pixels above its bottom
    // edge, so it slightly overlaps the component; with no component it goes to (4,4).
    show(compo, 4, compo != null ? compo.getHeight() - 4 : 4);
    pack();
  }

  /**
   * Overriding setVisible ties the refresh timer to visibility, so stop() and any other hide both
   * halt polling.
   */
  public void setVisible(boolean b)
  {
    super.setVisible(b);
    if (b) scheduler.schedule_task();
    else scheduler.stop_task();
  }

  private void refresh()
  {
    for (Information info : infos)
    {
      info.refresh();
    }
  }

  /**
   * A value label that keeps its own caption label; the owning panel places the caption, and
   * refresh() replaces the label text with refreshMessage() on every timer tick.
   */
  public static abstract class Information extends JLabel
  {
    private JLabel label;

    public Information(String text)
    {
      super();
      this.label=new JLabel(text);
      clParamPanelAbstract.SetStandardSize(this, clParamPanelAbstract.NORMAL);
    }

    public void refresh()
    {
      setText(refreshMessage());
    }

    public abstract String refreshMessage();

    public void setLabelText(String text)
    {  label.setText(text); }
    JLabel getLabel()
    {  return label; }
  }

  private class ValueGiverLabel extends Information
  {
    private itValueGiver giver=null;

    public ValueGiverLabel(itValueGiver giver)
    {
      super(ATVSTECentral.Descriptor().getMessageLabel(giver));
      if (giver==null)
        throw new NullPointerException("Giver cannot be null");
      this.giver=giver;
    }

    /**
     * Reads the giver's current value with the argument -1L; any exception is logged and the row
     * shows "---" instead of a number.
     */
    public String refreshMessage()
    {
      try
      {
        float v=giver._getValue(-1L);
        return Float.toString(v);
      }
      catch(Exception ex)
      {
        ATVSTECentral.logger().log4.println(ex);
        return "---";
      }
    }
  }

  /**
   * Mouse hook for a component: entering while the application is playing arms the timer, and the
   * timer's run() builds the panel lazily on the Swing thread and shows it. If
   * createInformationPanel returns null, nothing is shown and creation is tried again on the next
   * hover.
   */
  public static abstract class MouseActivater extends MouseAdapter
                                              implements Runnable
  {

    private clInformativePanel info=null;

    private clTaskTimer timer=null;

    public final void mouseEntered(MouseEvent e)
    {
      if (!ATVSTECentral.Application().isPlaying()) return;

      // A single timer is created on first entry and reused for every later hover, and mouseExited
      // cancels it.
      if (timer==null) timer=new clTaskTimer(this, delayBeforShowUp);
      timer.schedule_task();
    }

    public void mouseExited(MouseEvent e)
    {
      if (timer!=null) timer.stop_task();
      if (info!=null) info.stop();
    }

    public void run()
    {
      SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              if (info == null) info = createInformationPanel();
              if (info != null) info.start();
            }
          } );
    }
    public abstract clInformativePanel createInformationPanel();
  }
}
