package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.Compute.clModuleMidiFilter;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.GUI.DefaultModulePanel;
import Weldedex.Common.GUI.clParamPanelAbstract;
import Weldedex.Common.GUI.clParamPanelList;
import Weldedex.Common.GUI.itWeldedexGUI;
import Weldedex.Zweegui.clComboBox;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel associé au module clModuleMidiFilter. 
 * @see Weldedex.Applications.Weldedex.Common.Compute.clModuleMidiFilter
 * @see Weldedex.Common.GUI.DefaultModulePanel #DefaultModulePanel
 */
public class clModulePanelMidiFilter
    extends DefaultModulePanel {
  
  // Statuses items
  private static final JLabel[] status = new JLabel[clMidiMsg.StatusNames.size()];
  static {
    // Items names are the clMidiMsg StatusNames elements
    int i = 0;
    // One label per StatusNames entry, in the iteration order of values(); the array is sized from
    // size().
    for (String st : clMidiMsg.StatusNames.values())
      status[i++] = new JLabel(st);
  }
  
  
  ////////////////////
  // Constructeur
  ////////////////////
  /**
   * Constructeur standard.
   */
  public clModulePanelMidiFilter(itWeldedexGUI parent, clModuleAbstract module)
      throws IllegalArgumentException {
    super(parent, module);
    // Java requires super() first, so the module type is checked only after the base panel has
    // been built with it.
    if (!(module instanceof clModuleMidiFilter))
      throw new IllegalArgumentException("Only clModuleMidiFilter can be used with clModulePanelFilter");
  }

  ////////////////////
  // Initialisation
  ////////////////////
  /**
   * Création du panel contenant les paramètres.
   * @param p Paramètre à décrire par le panel à créer.
   * @return Le panel décrivant le paramètre.
   */
  protected clParamPanelAbstract CreateParamPanel(clParamAbstract p) {
    clParamPanelAbstract o;
    // Modes de valeur : masque des modes autorisés, puis mode par défaut
    if ("RemapperStatus".equals(p.getName())) {
      o = new clParamPanelIntMidiFilterStatus(this,
          (clModuleMidiFilter.clParamMidiFilterStatus) p,
          3,
          1);
    } else {
      if ("RemapperNote".equals(p.getName())) {
        o = new clParamPanelIntMidiFilter(this,
            (clModuleMidiFilter.clParamMidiFilter) p,
            3,
            1);
      } else {
        if ("RemapperChannel".equals(p.getName())) {
          o = new clParamPanelIntMidiFilter(this,
              (clModuleMidiFilter.clParamMidiFilter) p,
              2,
              2);
        } else {
          if ("RemapperVolume".equals(p.getName())) {
            o = new clParamPanelIntMidiFilter(this,
                (clModuleMidiFilter.clParamMidiFilter) p,
                2,
                2);
          } else {
            o = super.CreateParamPanel(p);
          }
        }
      }
    }

    return o;
  }

  /**
   * Rafraichissement des valeurs, ainsi que du panel trigger.
   */
  protected void refresh() {
    // Effet de base
    super.refresh();
    // Refresh du panel trigger spécialisé
    if (panTrig != null) {
      // panTrig may be null, so it is refreshed only when present.
      panTrig.refresh();
    }
  }
  
  ////////////////////
  // Objets inclus
  ////////////////////

  /**
   * Panel associé à la combo-box de choix du filter controlée par le PINTMIDI
   * (seule différence avec la classe mère est le filtre mirroring).
   */
  public class clParamPanelIntMidiFilter
      extends clParamPanelIntMidi {
    private JComboBox lstFilterMode;

    public clParamPanelIntMidiFilter(clModulePanelMidiFilter parent,
        clModuleMidiFilter.clParamMidiFilter p, int allowedValueModes,
        int defaultValueMode) {
      super(parent, p, allowedValueModes, defaultValueMode);
    }

    ///////////////
    // Initialisation
    ///////////////
    /*
     * Ajout du filtre dans la JBInit() sous forme d'une childCBB add()ée en premier elt.
     * Gestion également des trucs comme dans les classes mères comme les réactions sur
     * évènements (actionPerformed()), le rafraichissement (refresh()) ou la gestion du enabling.
     */
    protected void jbInit() throws Exception {
      jbInit(true);
    }

    protected void jbInit(boolean withRefresh) throws Exception {
      // The parent is initialised without refresh: refresh() reads lstFilterMode, which does not
      // exist yet at that point.
      super.jbInit(false);

      // Filtre
      clModuleMidiFilter.enFilterMode[] values = clModuleMidiFilter.enFilterMode.values();
      // Labels follow the order of enFilterMode.values(), one per constant. Adding or reordering
      // constants requires this array to change.
      JLabel[] labels = new JLabel[] {new JLabel("off"), new JLabel("="), new JLabel("<>"),
        new JLabel(">"), new JLabel("<")
      };
      lstFilterMode = new clComboBox(values, labels);
      lstFilterMode.addActionListener(this);
      SetStandardSize(lstFilterMode, TINY);
      // Ajout au componant
      this.add(lstFilterMode, 0);

      // Rafraichissement du display complet
      if (withRefresh)
        refresh();
    }

    /*
     * Activation. Ajout de la possible désactivation du filtre et du combo, ce qui dépend en plus
     * de l'état de la chaine de valeur.
     */
    public void setEnabled(boolean enable) {
      // Disponibilité du paramètre
      boolean av = param.isAvailable();
      // Données en partie spécifiques de l'état du filtre
      setEnabled(getDataComponent(), enable && av
          && ((clModuleMidiFilter.clParamMidiFilter) param).getFilterMode() != clModuleMidiFilter.enFilterMode.OFF);
      // Filtre
      setEnabled(lstFilterMode, enable && av);
      // Label
      setEnabled(getLabelComponent(), enable && av);
      // Etat mémorisé
      enabled = enable;
    }

    /*
     * Réaction au changement de valeur.
     * Ajout de la modification du filtre si sélectionné.
     */
    public void actionPerformed(ActionEvent e) {
      // A filter-combo change writes the mode to the parameter and redisplays. Every other event
      // is handled as a value change by the parent.
      if (lstFilterMode.equals(e.getSource())) {
        ((clModuleMidiFilter.clParamMidiFilter) param).setFilterMode((clModuleMidiFilter.enFilterMode) lstFilterMode.getSelectedItem());
        refresh();
      } else {
        super.actionPerformed(e);
      }
    }

    /*
     * Rafraichissement des valeurs affichées.
     * S'occupe du périmètre correspondant au filtre.
     */
    public void refresh() {
      super.refresh();
      // refresh() can run before jbInit has created the filter combo, so the combo is skipped
      // while it is null.
      if (lstFilterMode != null)
        lstFilterMode.setSelectedItem(((clModuleMidiFilter.clParamMidiFilter) param).getFilterMode());
    }

  }
  
  /**
   * Panel associé à la combo-box de choix du filter controlée par le PINTMIDI de type status.
   */
  public class clParamPanelIntMidiFilterStatus
      extends clParamPanelList {
    private JComboBox lstFilterMode;

    public clParamPanelIntMidiFilterStatus(clModulePanelMidiFilter parent,
        clModuleMidiFilter.clParamMidiFilterStatus p, int allowedValueModes,
        int defaultValueMode) {
      // Status
      super(parent, p, status);
    }

    ///////////////
    // Initialisation
    ///////////////
    /*
     * Ajout du filtre dans la JBInit() sous forme d'une childCBB add()ée en premier elt.
     * Gestion également des trucs comme dans les classes mères comme les réactions sur
     * évènements (actionPerformed()), le rafraichissement (refresh()) ou la gestion du enabling.
     */
    protected void jbInit() throws Exception {
      jbInit(true);
    }

    protected void jbInit(boolean withRefresh) throws Exception {
      // As in the plain filter panel, the parent skips its refresh until lstFilterMode has been
      // built.
      super.jbInit(false);

      // Filtre
      clModuleMidiFilter.enFilterMode[] values = {clModuleMidiFilter.enFilterMode.OFF,
          clModuleMidiFilter.enFilterMode.EQUAL, clModuleMidiFilter.enFilterMode.DIFF};
      // Status filters offer only OFF, EQUAL and DIFF. The labels pair by index with the array
      // above.
      JLabel[] labels = new JLabel[] {new JLabel("off"), new JLabel("="), new JLabel("<>")};
      lstFilterMode = new clComboBox(values, labels);
      lstFilterMode.addActionListener(this);
      SetStandardSize(lstFilterMode, TINY);
      // Ajout au componant
      this.add(lstFilterMode, 0);

      // Rafraichissement du display complet
      if (withRefresh)
        refresh();
    }

    /*
     * Activation. Ajout de la possible désactivation du filtre et du combo, ce qui dépend en plus
     * de l'état de la chaine de valeur.
     */
    public void setEnabled(boolean enable) {
      // Disponibilité du paramètre
      boolean av = param.isAvailable();
      // Données en partie spécifiques de l'état du filtre
      setEnabled(getDataComponent(), enable && av
          && ((clModuleMidiFilter.clParamMidiFilterStatus) param).getFilterMode() != clModuleMidiFilter.enFilterMode.OFF);
      // Filtre
      setEnabled(lstFilterMode, enable && av);
      // Label
      setEnabled(getLabelComponent(), enable && av);
      // Etat mémorisé
      enabled = enable;
    }

    /*
     * Réaction au changement de valeur.
     * Ajout de la modification du filtre si sélectionné.
     */
    public void actionPerformed(ActionEvent e) {
      // A filter-combo change writes the mode to the status parameter and redisplays. Other events
      // go to the list handling.
      if (lstFilterMode.equals(e.getSource())) {
        ((clModuleMidiFilter.clParamMidiFilterStatus) param).setFilterMode((clModuleMidiFilter.enFilterMode) lstFilterMode.getSelectedItem());
        refresh();
      } else {
        super.actionPerformed(e);
      }
    }

    /*
     * Rafraichissement des valeurs affichées.
     * S'occupe du périmètre correspondant au filtre.
     */
    public void refresh() {
      super.refresh();
      lstFilterMode.setSelectedItem(((clModuleMidiFilter.clParamMidiFilterStatus) param).getFilterMode());
    }

  }
  
}
