package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.ATVSTE;
import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clDialog;
import Weldedex.Zweegui.clUrlLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A dialog with some "about" info.
 */

public class dlgAbout extends clDialog implements ActionListener
{
  private ATVSTE atvste;
  JPanel panBtnOk = new JPanel();
  JPanel panMessages = new JPanel();
  JButton btnOk = new JButton();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  JLabel label3 = new JLabel();
  JLabel label4 = new JLabel();
  JLabel labSteinberg = new JLabel();
  JLabel labjVSTwRapper = new JLabel();
  /**
   * These are created in jbInit, not at declaration, because clUrlLabel takes its link in the
   * constructor.
   */
  JLabel labjVSTwRapperUrl, labSteinbergUrl, labParkingbUrl;
  clUrlLabel icoDonate;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel icoSteinberg = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel panWeldedex = new JPanel();
  JPanel panSteinberg = new JPanel();
  JPanel panjVSTwRapper = new JPanel();
  BoxLayout BoxLayout1,BoxLayout2,BoxLayout3;
  /**
   * A 10 pixel empty margin around the message grid.
   */
  Border borderMessages = BorderFactory.createEmptyBorder(10,10,10,10);
  JLabel icoWeldedex = new JLabel();

  /**
   * The constructor. Builds the dialog for the given parent gui.
   */
  public dlgAbout(itWeldedexGUI parent)
  {
    super(parent.getContainingFrame());
    if (parent==null) throw new NullPointerException("The parent gui of this About window cannot be null");
    // The cast requires the parent's application to be an ATVSTE; any other type throws
    // ClassCastException out of the constructor.
    atvste = (ATVSTE)parent.getApplication();
    if (atvste==null) throw new NullPointerException("The parent application of this About window cannot be null");
    try
    {
      // Closing with the window control frees the dialog, as OK, Escape and Enter do.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      jbInit();
    }
    catch(Exception exception)
    {
      // Errors while building are logged, not rethrown, so the dialog can still open partly built.
      exception.printStackTrace(ATVSTECentral.logger().log1);
    }
  }

  /**
   * Initialize the GUI.
   */
  private void jbInit() throws Exception
  {

    setTitle("About");
    setResizable(false);
    getContentPane().setLayout(borderLayout2);
    panMessages.setLayout(gridBagLayout1);
    panMessages.setBorder(borderMessages);

    icoSteinberg.setIcon(ATVSTECentral.IconCreator().createIcon("VSTLogo.png"));
    icoWeldedex.setIcon(ATVSTECentral.IconCreator().createIcon("Weldedex48.png"));
    label1.setText("Weldedex, The Automation Toolkit");
    label1.setFont(label1.getFont().deriveFont(Font.BOLD));
    panWeldedex.add(label1);
    label2.setText(atvste.getVersion());
    panWeldedex.add(label2);
    label3.setText(atvste.getCopyright());
    panWeldedex.add(label3);
    labParkingbUrl = new clUrlLabel("http://weldedex.plugin-site.example/");
    panWeldedex.add(labParkingbUrl);
    // Each text panel gets a vertical BoxLayout so its labels stack; the layout is applied at
    // validation, so setting it after adding the labels still works.
    panWeldedex.setLayout(new BoxLayout(panWeldedex,BoxLayout.Y_AXIS));
    labSteinberg.setText("VST Plug-In Technology by Steinberg");
    panSteinberg.add(labSteinberg);
    labSteinbergUrl = new clUrlLabel("http://www.steinberg.net/");
    panSteinberg.add(labSteinbergUrl);
    panSteinberg.setLayout(new BoxLayout(panSteinberg,BoxLayout.Y_AXIS));
    labjVSTwRapper.setText("Based on jVSTwRapper");
    panjVSTwRapper.add(labjVSTwRapper);
    labjVSTwRapperUrl = new clUrlLabel("http://www.sourceforge.net/projects/jvstwrapper/");
    panjVSTwRapper.add(labjVSTwRapperUrl);
    panjVSTwRapper.setLayout(BoxLayout3);
    panjVSTwRapper.setLayout(new BoxLayout(panjVSTwRapper,BoxLayout.Y_AXIS));
    btnOk.setText("OK");
    btnOk.addActionListener(this);
    btnOk.setAlignmentX(Component.CENTER_ALIGNMENT);
    panBtnOk.add(btnOk, null);
    icoDonate = new clUrlLabel(ATVSTECentral.IconCreator().createIcon("paypal.gif"),"https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=donations%40plugin-site%2eexample&item_name=Weldedex&page_style=PayPal&no_shipping=1&no_note=1&tax=0&currency_code=EUR&lc=BE&bn=PP%2dDonationsBF&charset=UTF%2d8");
    icoDonate.setAlignmentX(Component.CENTER_ALIGNMENT);

    getContentPane().add(panBtnOk, BorderLayout.SOUTH);
    getContentPane().add(panMessages,BorderLayout.CENTER);

    // One constraint object is reused. Each add copies its current values, so gridwidth and insets
    // set for one cell carry over to later cells until changed. Cells anchor at the top left, do
    // not fill, and have 5 pixel insets.
    GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0);

    gbc.gridx = 0;
    gbc.gridy = 0;
    panMessages.add(icoWeldedex,gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    panMessages.add(panWeldedex,gbc);
    // The credit panels span two columns from column 1, in rows 1 and 2.
    if (atvste.isVstApplication()) 
    {
      gbc.gridx = 0;
      gbc.gridy = 1;
      panMessages.add(icoSteinberg,gbc);
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.gridwidth=2;
      panMessages.add(panSteinberg,gbc);
      gbc.gridx = 1;
      gbc.gridy = 2;
      gbc.gridwidth=2;
      panMessages.add(panjVSTwRapper,gbc);
    }

    // The link icon sits in column 2 of row 0 with a top inset of 10. gridwidth is reset to 1
    // because the VST rows may have left it at 2.
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.insets=new Insets(10,5,5,5);
    gbc.gridwidth=1;
    panMessages.add(icoDonate,gbc);
    return;
  }


  /**
   * Takes care of the ok button.
   * @param actionEvent (ActionEvent) The ActionEvent.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
      // btnOk is the only component registered with this listener; the source check still limits
      // closing to it.
      if(actionEvent.getSource() == btnOk)
      {
          dispose();
      }
      return;
  }

  /**
   * Escape disposes of the dialog just as OK does.
   */
  protected void EscapePressed(KeyEvent e)
  {
      dispose();
      return;
  }

  /**
   * Enter also closes without any other action, the same as OK.
   */
  protected void EnterPressed(KeyEvent e)
  {
      dispose();
      return;
  }

}
