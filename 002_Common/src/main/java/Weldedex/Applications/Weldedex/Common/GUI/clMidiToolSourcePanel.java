package Weldedex.Applications.Weldedex.Common.GUI;

import Weldedex.Common.Compute.clMidiEvent;
import Weldedex.Common.Compute.clMidiMsg;
import Weldedex.Common.Compute.clMidiMsgOut;
import Weldedex.Common.Compute.clMidiMsgReceivable;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.itMessageCreatableFromScratch;
import Weldedex.Common.Compute.itMidiProducer;
import Weldedex.Common.GUI.DefaultNode;
import Weldedex.Common.GUI.MessageDisplayer.DisplayerMidi;
import Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup;
import Weldedex.Common.GUI.MessageNode;
import Weldedex.Common.GUI.NewMessageNode;
import Weldedex.Common.GUI.TitleNode;
import Weldedex.Common.GUI.clComboMessage;
import Weldedex.Common.GUI.clInformativePanel;
import Weldedex.Common.GUI.clParamPanelBox;
import Weldedex.Common.GUI.itModulePanel;
import Weldedex.Common.GUI.itParamPanel;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Common.Misc.itMidiProducersLister;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Paneil permettant de selectionner une source pour un module outil Midi.
 * @see clModuleAbstractMidiTool
 */
public class clMidiToolSourcePanel extends clParamPanelBox
    implements itParamPanel, PropertyChangeListener {
  ////////////////////
  // Attributs
  ////////////////////
  protected clModuleAbstractMidiTool module;
  /** Panel contenant */
  private itModulePanel parent;

  ////////////////////
  // Sous-Objets
  ////////////////////
  JLabel labSource;

  clComboMessageMidiToolSource lstSource;

  ////////////////////
  // Constructeur
  ////////////////////
  /**
   * Constructeur standard.
   * @param parent Panneau contenant celui-ci.
   * @param module Module client de ce panneau.
   */
  public clMidiToolSourcePanel(itModulePanel parent,
      clModuleAbstractMidiTool module) {
    // Both are checked before jbInit(), which uses parent and module.
    if (module == null || parent == null) throw new NullPointerException(
        "The parent and the module of a trigger panel cannot be null");
    this.module = module;
    this.parent = parent;
    
    // Init
    try {
      // Init failures are logged and construction continues.
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace(ATVSTECentral.logger().log1);
    }
    refresh();
  }

  ////////////////////
  // Controle
  ////////////////////
  private void jbInit() throws Exception {
 // Source
    lstSource = new clComboMessageMidiToolSource(parent.getContainingApplication(),
        module);
    lstSource.setPreferredSize(new Dimension(250, 25));
    // Changes to "value" on the combo reach propertyChange(), which asks the parent panel to
    // refresh.
    lstSource.addPropertyChangeListener("value", this);
    
    labSource = new JLabel();
    labSource.setText("Source:");
    // The label is not added to this panel; getLabelComponent() hands it out separately.
    labSource.setLabelFor(lstSource);

    add(lstSource);
  }

  ////////////////////
  // Method
  ////////////////////

  public JComponent getDataComponent() {
    return this;
  }

  public JComponent getLabelComponent() {
    return labSource;
  }

  public void refresh() {
    lstSource.refresh();
  }
  
  /**
   * Gestion surchargée de setEnabled(...), appliquée récursivement aux
   * composants de données et au label.
   * @see java.awt.Component.setEnabled()
   */
  public void setEnabled(boolean enable) {
    // getDataComponent() returns this panel, so the first call takes the super.setEnabled branch
    // and then walks the children.
    setEnabled(getDataComponent(), enable);
    setEnabled(getLabelComponent(), enable);
  }

  /**
   * Gestion véritable de setEnabled, gérant correctement le cas du Panel
   * courant.
   * @param c Composant sur lequel appliquer l'état voulu.
   * @param enable Etat voulu.
   */
  private void setEnabled(Component c, boolean enable) {
    if (c == null) return;

    // Le panel courant passe par la méthode mère pour éviter une récursion infinie
    if (!this.equals(c)) {
      c.setEnabled(enable);
    } else {
      super.setEnabled(enable);
    }

    // Traitement récursif pour les conteneurs
    if (c instanceof Container) {
      // Children are handled by the same method, so nested containers are reached at any depth.
      Component[] cs = ((Container) c).getComponents();
      for (int i = 0; i < cs.length; i++) {
        setEnabled(cs[i], enable);
      }
    }
  }
  
  ////////////////////
  // Object inclus
  ////////////////////
  public static class clComboMessageMidiToolSource
      extends clComboMessage<itMidiProducer> {
    /** Source géré par le Midi Tool */
    private clModuleAbstractMidiTool module = null;
    /** Conteneur chargé d'envoyer les messages gérant la liste des messages produits disponibles*/
    private itMidiProducersLister lister = null;

    ////////////////
    // Constructors
    ////////////////
    public clComboMessageMidiToolSource(Object parent,
        clModuleAbstractMidiTool module) {
      // Le parent donne les informations sur l'application porteuse
      if (parent instanceof itMidiProducersLister) {
        // If parent is not a lister, lister stays null: the popup then offers only "(none)" and no
        // new-source notification is sent.
        lister = (itMidiProducersLister) parent;
      }

      // Les sources autorisées sont les messages produits par un MidiProducer, soit les clMidiMsg et leurs surchages
      super.addMessageDisplayer(clMidiMsg.class,
          DisplayerMidiMidiProducer.class);

      // Popup
      setPopup(new clComboMessageMidiToolSource_Popup(lister));
      this.module = module;
      setToolTipText("Select a source message");
    }

    ////////////////////
    // Traitement
    ////////////////////
    /** Mise à jour. */
    public void refresh() {
      // This calls super.setMessage on purpose. The override below writes to the module and calls
      // refresh(), so using it here would loop.
      super.setMessage(module != null ? module.getSource() : null);
    }

    /**
     * Définit la source du module.
     * Redéfinition de setMessage() pour que ses accès soit traités par le
     * module source. Cela nécessite donc qu'un module source soit défini.
     * Envoie un message informationnel comme quoi un message source est ajouté à
     * l'éditeur de message des modules.
     * @see Weldedex.Common.GUI.MessageDisplayer.clComboMessage#setMessage(java.lang.Object)
     */
    public void setMessage(itMidiProducer message) {
      // Without a module the request is logged and dropped, with no refresh.
      if (module == null) {
        ATVSTECentral.logger().log2.println(
            "Attempt of setting the message for a clComboMessageMidiRemapperSource not controlled by a source object.");
        return;
      }

      try {
        // Modification
        module.setSource(message);
        // Propagation d'un message que un nouveau message sortant a été créée
        if (lister != null) {
          // Listeners are told only after setSource succeeds; a failure skips straight to the
          // dialog.
          lister.informNewMidiProducerMessageCreated(message);
        }
      } catch (Exception ex) {
        // Errors are shown to the user as a warning instead of propagating. The finally block then
        // resyncs the combo to the module's actual source, so a rejected choice is not left
        // displayed.
        JOptionPane.showMessageDialog(this, ex.getMessage(),
            ATVSTECentral.ApplicationName(), JOptionPane.WARNING_MESSAGE);
      } finally {
        // Un rafraichissement est toujours utile au cas où
        refresh();
      }
    }

    /**
     * Création du panneau d'information listant les derniers évènements produits par la source.
     * @return Le panneau d'information.
     */
    public clInformativePanel createInformationPanel() {
      clInformativePanel info = new clInformativePanel(this);
      info.add(new clInformativePanel.Information("Last") {
        public String refreshMessage() {
          itMidiProducer source = clComboMessageMidiToolSource.this.module.getSource();
          if (source == null) {
            return "<html><i>No source</i></html>";
          }
          StringBuffer sb = new StringBuffer();
          // Long.MIN_VALUE is the smallest possible time argument. An empty result is shown as
          // "---", otherwise one label per line.
          Collection<clMidiEvent> events = source._Complete(Long.MIN_VALUE);
          if (events.size() == 0) {
            sb.append("---");
          } else {
            for (clMidiEvent evt : events) {
              sb.append(ATVSTECentral.Descriptor().getMessageLabel(evt.message)).append("\n");
            }
          }
          return sb.toString();
        }
      });
      return info;
    }

    ////////////////
    // Inclusions
    ////////////////

    /**
     * Classe en charge de présenter les messages qui sont disponibles dans le popup de la
     * combobox.
     */
    private class clComboMessageMidiToolSource_Popup
        extends clComboMessagePopup<itMidiProducer> {
      private itMidiProducersLister msgslister = null;

      clComboMessageMidiToolSource_Popup(itMidiProducersLister msgslister) {
        this.msgslister = msgslister;
      }

      /**
       * Appelle du popup après ajout des messages des divers types disponibles. Les messages qui
       * ne sont pas explicitement envoyés par l'objet parent PEUVENT également y apparaitre si
       * leur classe correspond à une classe de message standard (ici clMidiMsg, mais définie en
       * agrégation).
       * @see Weldedex.Common.GUI.MessageDisplayer.clComboMessagePopup#showPopup()
       */
      public void showPopup() {
        // The list is rebuilt every time the popup opens, so it reflects the producers present at
        // that moment.
        nodeList.clear();

        // Ajout des nodes permettant de déclarer qu'il n'y a pas de message
        nodeList.add(new MessageNode<itMidiProducer>(null, false, "(none)"));

        // Ajout des messages MidiProducer disponibles provenant du parent
        if (msgslister != null) {
          // Each node is kept in the lister's order. A TitleNode whose message class can be
          // created from scratch is followed by a NewMessageNode for that class.
          for (DefaultNode<itMidiProducer> node : msgslister.ListMidiProducerMsgs()) {
            // On ajoute la node correspondant au message produit
            nodeList.add(node);
            // Si un possible nouveau message, on l'ajoute
            if (node instanceof TitleNode<?>)
              {
                Class<? extends itMidiProducer> mc = ((TitleNode<? extends itMidiProducer>) node).messageClass;
                if (itMessageCreatableFromScratch.class.isAssignableFrom(mc))
                  nodeList.add(new NewMessageNode(mc));
              }
          }
        }

        // Appel au mécanisme standard
        super.showPopup();
      }
    }
  } // Fin class clComboMessageMidiToolSource
  
  public static class DisplayerMidiMidiProducer
      extends DisplayerMidi<itMidiProducer> {

    public DisplayerMidiMidiProducer(clComboMessage<itMidiProducer> combo) {
      // Both constructors pass clMidiMsgReceivable.class to the base displayer.
      super(combo, clMidiMsgReceivable.class);
    }

    public DisplayerMidiMidiProducer(clComboMessage<itMidiProducer> combo,
        itMidiProducer message) {
      super(combo, message, clMidiMsgReceivable.class);
    }

    public void setMessage(itMidiProducer newMessage) {
      super.setMessage(newMessage);
      // For an output message that has a producer, the text and tooltip show the producer's label;
      // otherwise the base display is kept.
      if ((newMessage instanceof clMidiMsgOut)
          && ((clMidiMsgOut) newMessage).getProducer() != null) {
        String desc = ATVSTECentral.Descriptor().getMessageLabel(
            ((clMidiMsgOut) newMessage).getProducer());
        setText(desc);
        setToolTipText(desc);
      }
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only events from the source combo trigger a refresh of the parent panel.
    if (e.getSource().equals(lstSource)) {
      parent.informRefreshNeeded();
    }
  }

}
