/*
 * Base class for one parameter's editor, laid out as a clParamPanelBox. It holds the parameter and
 * its module panel and builds a caption from the descriptor. Its enabled state is the requested
 * state combined with the parameter's availability, and refresh() re-applies it. Subclasses call
 * fireStateChanged after writing a value, which notifies change listeners with the parameter as
 * the event source.
 */
package Weldedex.Common.GUI;

import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Misc.ATVSTECentral;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class clParamPanelAbstract
      extends clParamPanelBox
      implements itParamPanel
{

  protected clParamAbstract param;
  protected itModulePanel parent;
  private transient ChangeEvent changeEvent;
  protected boolean enabled=true;
  protected JLabel labValue;

  /**
   * Widths in pixels for SetStandardSize; TINY is not positive and so selects the variant that
   * keeps the current preferred width.
   */
  public static final int TINY=-1,
                   SMALL=50,
                   NORMAL=75,
                   BIG=100;


  protected clParamPanelAbstract(itModulePanel parent, clParamAbstract p)
  {
    super();
    if (p!=null&&parent!=null)
    {
      this.parent=parent;
      param=p;

        this.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
    }
    else
      throw new NullPointerException(
          "The parent and the parameter of a clParamPanel cannot be null");
  }

  public clParamAbstract getParam()
  {
    return param;
  }

  /**
   * The caption text comes from the descriptor's label for the parameter's short name, with a
   * trailing colon added.
   */
  protected void jbInit() throws Exception
  {
    labValue = new JLabel();
    labValue.setHorizontalAlignment(SwingConstants.LEFT);
    labValue.setText(GetLabelString(param));
  }

  /**
   * The effective state is the requested state AND param.isAvailable(); the request is stored in
   * enabled so that refresh() can re-apply it when availability changes.
   */
  public void setEnabled(boolean enable)
  {
    boolean available = param.isAvailable();
    setEnabled(getDataComponent(), enable && available);
    setEnabled(getLabelComponent(), enable && available);
    enabled = enable;
  }

  protected void setEnabled(Component c, boolean enable)
  {
    if (c == null) return; //e.g. panels without a label component

    // For the panel itself super.setEnabled is used, because this.setEnabled(boolean) would call
    // the overriding method, which calls back into this one without end.
    if (!this.equals(c)) c.setEnabled(enable);
    else super.setEnabled(enable);

    // The state is pushed down into every child; for a clParamPanelBox, getComponents returns only
    // its blocks, not the spacing struts.
    if (c instanceof Container)
    {
      Component[] cs = ( (Container) c).getComponents();
      for (int i = 0; i < cs.length; i++)
      {
        setEnabled(cs[i],enable);
      }
    }
  }
  public JComponent getDataComponent() { return this; }
  public JComponent getLabelComponent() { return labValue; }
  protected static String GetLabelString(clParamAbstract param)
  {
    return GetLabelString(param, true);
  }
  /**
   * Returns the descriptor label plus ":" when doublepoint is true, for example "Gain" becomes
   * "Gain:", or null when the descriptor has no label.
   */
  protected static String GetLabelString(clParamAbstract param,
                                         boolean doublepoint)
  {
    String label = ATVSTECentral.Descriptor().getParameterLabel(param.getShortName());
    return (label!=null ? label + (doublepoint ? ":" : ""):null);
  }
  public void refresh()
  {
    if (labValue!=null)
    {
    }
    setEnabled(enabled);
  }

  public void addChangeListener(ChangeListener listener)
  {
    listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    listenerList.remove(ChangeListener.class, listener);
  }

  public ChangeListener[] getChangeListeners()
  {
    return listenerList.getListeners(ChangeListener.class);
  }

  /**
   * The listener list stores (class, listener) pairs, hence the step of 2; one ChangeEvent is
   * created on first use and reused for every later notification.
   */
  protected void fireStateChanged()
  {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ChangeListener.class)
      {
        if (changeEvent == null)
          changeEvent = new ChangeEvent(param);
        ( (ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  /**
   * A positive size fixes preferred, minimum and maximum to size by 18; for example NORMAL gives
   * 75 by 18. Otherwise the current preferred width is kept, the minimum width becomes 0 and the
   * maximum width SMALL (50). If that fails, the code falls back to a fixed SMALL size.
   */
  public static void SetStandardSize(JComponent txtValue, int size)
  {
    if (size>0)
    {
      txtValue.setPreferredSize(new Dimension(size, 18));
      txtValue.setMinimumSize(txtValue.getPreferredSize());
      txtValue.setMaximumSize(txtValue.getPreferredSize());
    }
    else
    {
      try
      {
        int v=(int)txtValue.getPreferredSize().getWidth();
        txtValue.setPreferredSize(new Dimension(v,18));
        txtValue.setMinimumSize(new Dimension(0,18));
        txtValue.setMaximumSize(new Dimension(SMALL,18));
      }
      catch (Exception ex) { SetStandardSize(txtValue, SMALL); }
    }
  }
}
