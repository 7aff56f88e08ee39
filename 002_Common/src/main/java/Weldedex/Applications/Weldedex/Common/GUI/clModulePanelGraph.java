package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.GUI.DefaultModulePanel;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.clTaskTimer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Panel de module avec graphique.
 */

public class clModulePanelGraph
    extends DefaultModulePanel
    implements Runnable {
  ////////////////////
  // Data
  ////////////////////
  // Déclaration d'un timer
  private clTaskTimer timer = null;
  // Délai au bout duquel une opération de refresh du graphiqu est réalisé
  // après réception du message setChanged de la part d'un paramètre
  protected final static long TIMERDELAY = 500; //ms
  
  ////////////////////
  // Objet inclus
  ////////////////////
  private JPanel panGraph;
  
  ////////////////////
  // Constructeur
  ////////////////////
  /**
   * @param parent Interface contenant ce panel.
   * @param module Module affiché par ce panel.
   */
  public clModulePanelGraph(ATVSTEGUI parent, clModuleAbstract module)
      throws IllegalArgumentException {
    super(parent, module);
  }

  ////////////////////
  // Manip
  ////////////////////
  /**
   * Initialisation principale.
   * @throws Exception
   */
  protected void jbInit() throws Exception {
    // Squelette de base
    super.jbInit();
    // Modifications propres
    panParam.setAlignmentY(Box.BOTTOM_ALIGNMENT);
    // Création du panel graphique
    panGraph = new JPanel();
    // Preferred and maximum size are both 120x120, so the layout cannot stretch the graph panel.
    panGraph.setBackground(Color.BLUE);
    panGraph.setPreferredSize(new Dimension(120, 120));
    panGraph.setMaximumSize(panGraph.getPreferredSize());
    panGraph.setAlignmentY(Box.BOTTOM_ALIGNMENT);

    // A 20-pixel horizontal gap separates the parameters from the graph.
    panModulePanel.add(Box.createRigidArea(new Dimension(20, 0)));
    panModulePanel.add(panGraph);
  } // Fin de jbInit()

  /**
   * Base de la réaction spécifique de l'objet lors d'un changement de paramètre.
   * Automatiquement reçu quand un des paramètre diffuse un messages de changement d'état ...
   * @param e Evènement de changement d'état provenant
   * d'un paramètre (itParamPanel.stateChanged()).
   * @see itModulePanel#CreateParamPanel
   * @see DefaultModulePanel#stateChanged()
   */
  public void stateChanged(ChangeEvent e) {
    // Effet standard
    super.stateChanged(e);

    // Récupération du paramètre ayant initié la demande
    clParamAbstract p = ((clParamAbstract) e.getSource());
    // Trace en TRACELEVEL_PARAM
    ATVSTECentral.logger().log4.println(toString() + ": " + "Change detected in parameter "
        + p.getName());

    // Reprise de la main et re-éxécution de la méthode après un certain laps de temps
    if (timer == null)
      timer = new clTaskTimer(this, TIMERDELAY);
    try {
      // The timer is created once, on the first parameter change. Each change then schedules
      // run(), which refreshes the graph items TIMERDELAY (500 ms) later.
      timer.schedule_task();
    } catch (Exception ex) {
    }
  }

  /**
   * Méthode permettant de rafraichir la partie du panel associé au module GRAPHIQUE. Cette méthode
   * est à redéfinir dans les fils.
   */
  protected void refreshNonParameterItems() {
    // The work is posted to the event dispatch thread, since run() can be called by the timer.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ATVSTECentral.logger().log3.println(clModulePanelGraph.this.toString()
            + ": Rafraîchissement des éléments annexes");
      }
    });
  }

  ////////////////////
  // Task Timer management
  ////////////////////
  public void run() {
    // This is the entry point used by the timer scheduled in stateChanged().
    refreshNonParameterItems();
  }

  /**
   * Rafraichissement des éléments connectés au module attaché.
   */
  public void refresh() {
    ATVSTECentral.logger().log3.println(toString() + ": "
        + "Rafraîchissement lancé");
    super.refresh();
    // An explicit refresh updates the graph items at once, without waiting for the timer.
    refreshNonParameterItems();
  }
}
