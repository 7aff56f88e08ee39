/*
 * Builds and maintains the Swing editor for one module: a type combo box on top, then a card panel
 * that switches between an "empty" label and a grid of parameter editors, plus trigger and output
 * editors chosen by which interfaces the module implements. The constructor lays out the fixed
 * widgets in jbInit, then calls setModule. setModule links the panel to the module, runs
 * DesignPanel_Base and then DesignPanel_Specific to fill the grid, and refreshes. Choosing another
 * type in the combo asks the application's module set for a replacement, rebinds the panel to it,
 * and carries over the name, messages, parameter settings and automations, matched by parameter
 * name. A refresh requested while the panel is not showing is postponed until it is displayed or
 * gains focus.
 */
package Weldedex.Common.GUI;

import Weldedex.Applications.Weldedex.Common.GUI.clMidiToolSourcePanel;
import Weldedex.Common.Compute.DefaultModuleConstructor;
import Weldedex.Common.Compute.GenericException;
import Weldedex.Common.Compute.clModuleAbstract;
import Weldedex.Common.Compute.clModuleAbstractEnv;
import Weldedex.Common.Compute.clModuleAbstractMidiTool;
import Weldedex.Common.Compute.clModuleAbstractValueTool;
import Weldedex.Common.Compute.clModuleLFO;
import Weldedex.Common.Compute.clParamAbstract;
import Weldedex.Common.Compute.clParamAbstractInt;
import Weldedex.Common.Compute.clParamBool;
import Weldedex.Common.Compute.clParamDuration;
import Weldedex.Common.Compute.clParamList;
import Weldedex.Common.Compute.itAutomatable;
import Weldedex.Common.Compute.itOutMsg;
import Weldedex.Common.Compute.itOutable;
import Weldedex.Common.Compute.itReleasable;
import Weldedex.Common.Compute.itTriggerMsg;
import Weldedex.Common.Compute.itTriggerable;
import Weldedex.Common.Compute.itValuableFromTrigger;
import Weldedex.Common.Compute.itValueGiver;
import Weldedex.Common.Misc.ATVSTECentral;
import Weldedex.Zweegui.clComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its parameter panels as a ChangeListener and to the type combo as an ActionListener.
 */
public class DefaultModulePanel extends JPanel implements ChangeListener,itModulePanel,ActionListener {
	/**
	 * Replaced only through setModule; DesignPanel_Base, DesignPanel_Specific, CreateParamPanel
	 * and refresh all read it.
	 */
	protected clModuleAbstract module = null;
	
	/**
	 * Set by informRefreshNeeded when the panel is not visible. It is consumed and cleared when a
	 * DISPLAYED or GAINEDFOCUS event arrives.
	 */
	private boolean refreshAllRequested=false;
	/**
	 * Keyed by each parameter's full getName(), so findParam can rebuild a key from a short name
	 * and an id. The constructor argument is only an initial capacity.
	 */
	protected Map<String,clParamPanelAbstract> ParamPanels = new HashMap<String,clParamPanelAbstract>(8);
	/**
	 * Tracks DISPLAYED and HIDDEN panel events only, which is separate from Swing's isVisible used
	 * by informRefreshNeeded.
	 */
	protected boolean panelVisible = true;
	protected final itWeldedexGUI parent;
	protected BorderLayout borderLayout1 = new BorderLayout();
	protected JComboBox lstType;
	protected JLabel labType = new JLabel();
	/**
	 * panOut and glueOut exist only while the module is itOutable. They are added directly to this
	 * panel after panDesc and removed again in setModule.
	 */
	protected clOutPanel panOut;
	private Component glueOut;
	/**
	 * The first card, "EMPTY", is the placeholder label; the last card, "NOTEMPTY", holds the
	 * parameter grid. first() and last() switch between the two cards.
	 */
	private JPanel panDesc = new JPanel(new CardLayout());
	private JLabel labEmpty = new JLabel();
	protected JPanel panModulePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
	protected JPanel panType = new JPanel();
	protected JPanel panParam = new JPanel(new GridBagLayout());
	protected itParamPanel panTrig;
	/**
	 * Shared and changed by every addParamToPanel call; anchor and fill are set once at the end of
	 * jbInit.
	 */
	protected GridBagConstraints gc = new GridBagConstraints();
	/**
	 * Next free grid row; DesignPanel_Base resets it to 0.
	 */
	protected int posInPanParam = 0;
	/**
	 * While this is true, refresh returns at once, so the refresh at the end of the constructor's
	 * setModule call does nothing.
	 */
	protected boolean designphase=false;
	/**
	 * Both arguments must be non-null. An exception from jbInit is logged instead of rethrown, so
	 * construction still goes on to setModule.
	 */
	public DefaultModulePanel(itWeldedexGUI parent,clModuleAbstract module) throws IllegalArgumentException{
		super();
		if(parent==null)throw new NullPointerException("New panel: The panel should be added to an application gui");
		if(module==null)throw new NullPointerException("New panel: A module should be provided");
		this.parent=parent;
		designphase=true;
		try {
			jbInit();
		}
		catch (Exception exception) {
			exception.printStackTrace(ATVSTECentral.logger().log1);
		}
		// this.module is still null here, so setModule skips the layout-type check and the
		// teardown of an old module.
		setModule(module);
		designphase=false;
	}
	public itWeldedexGUI getContainingApplication(){return parent;}
	protected void jbInit() throws Exception {
		// Each combo item is a module Class; its visible label comes from the parent's descriptor.
		Object[] CbBValues = ATVSTECentral.Constructor().getAvailableModuleTypes().toArray();
 		JLabel[] CbBLabels = new JLabel[CbBValues.length];
		for(int i=0;i<CbBValues.length;i++)CbBLabels[i]=new JLabel(parent.Descriptor().getModuleTypeLabel((Class)(CbBValues[i])));
		lstType = new clComboBox(CbBValues, CbBLabels);
		 
		
		// Under BoxLayout, components stack in the order they are added, so panType ends up above
		// panDesc whatever constraint is passed at the add call.
		setLayout(new BoxLayout( this, BoxLayout.PAGE_AXIS ));
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		setMinimumSize(new Dimension(300, 300));
		setPreferredSize(new Dimension(300, 300));
		
		labType.setLabelFor(lstType);
		labType.setText("Type:");
		lstType.setMinimumSize(new Dimension(140, 19));
		lstType.setPreferredSize(new Dimension(140, 19));
		lstType.addActionListener(this);
		
		panType.add(labType);
		panType.add(lstType);
		add(panType, BorderLayout.NORTH);
		
		labEmpty.setFont(labEmpty.getFont().deriveFont(Font.ITALIC));
		labEmpty.setHorizontalAlignment(SwingConstants.CENTER);
		labEmpty.setText("No module generator selected");
		panDesc.add(labEmpty, "EMPTY");
		panParam.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		panModulePanel.add(panParam);
		panDesc.add(panModulePanel, "NOTEMPTY");
		add(panDesc);
		((CardLayout)panDesc.getLayout()).first(panDesc);
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
	}
	
	/**
	 * Ignores events aimed at other panels. DELETED stops listening to the parameter panels and
	 * empties the grid, but keeps the ParamPanels entries, panTrig and panOut.
	 */
	public void panelStateChanged(panelStateEvent event){
		if(this.equals(event.getPanel()))switch(event.getAction()){
			case panelStateEvent.LOSTFOCUS :
				ATVSTECentral.logger().log4.println(this.toString() + ": Lost Focus");
				break;
			case panelStateEvent.DELETED :
				ATVSTECentral.logger().log4.println(this.toString() + ": Deleted");
				//S'arrêter d'écouter les paramètres
				Iterator i = this.ParamPanels.values().iterator();
				while(i.hasNext()){
					clParamPanelAbstract pl = (clParamPanelAbstract)i.next();
					pl.removeChangeListener(this);
				}
				//Enlever la liste des paramètres
				this.panParam.removeAll();
				//Masquer les contrôles de réglage du module
				((CardLayout)panDesc.getLayout()).first(panDesc);
				break;
			case panelStateEvent.HIDDEN :
				ATVSTECentral.logger().log4.println(this.toString() + ": Hidden");
				panelVisible=false;
				break;
			case panelStateEvent.DISPLAYED :
				ATVSTECentral.logger().log4.println(this.toString() + ": Displayed");
				panelVisible=true;
				//Affiché : même traitement que la prise de focus
			case panelStateEvent.GAINEDFOCUS :
				ATVSTECentral.logger().log4.print(this.toString() + ": Focus");
				// A pending refresh runs at most once. The flag is cleared in both branches.
				if(refreshAllRequested){
					ATVSTECentral.logger().log4.println("...Il faut rafraîchir. On y va");
					this.refresh();
				}
				else{
					ATVSTECentral.logger().log4.println("");
				}
				refreshAllRequested=false;
				break;
		}
	}
	
	/**
	 * Empty hooks, presumably required by itModulePanel.
	 */
	public void ShowPerformed(){}
	public void HidePerformed(){}

	
	/**
	 * Does the same cleanup as the DELETED event: the map entries, panTrig and panOut stay in
	 * place.
	 */
	public void ClearPanelContent(){

		//S'arrêter d'écouter les paramètres
		Iterator i = this.ParamPanels.values().iterator();
		while(i.hasNext()){
			clParamPanelAbstract pl = (clParamPanelAbstract)i.next();
			pl.removeChangeListener(this);
		}
		//Enlever la liste des paramètres
		this.panParam.removeAll();
		//Masquer les contrôles de réglage du module
		((CardLayout)panDesc.getLayout()).first(panDesc);
	}
	
	
	/**
	 * Must run before DesignPanel_Specific: it resets the row counter, shows the grid card and
	 * puts the single trigger editor in row 0. The MidiTool test comes first, so a MIDI tool that
	 * is also itTriggerable gets the MIDI tool source panel.
	 */
	protected final void DesignPanel_Base() {
		posInPanParam=0;
		
		((CardLayout)panDesc.getLayout()).last(panDesc);
		
		//Trigger editor
		if(module instanceof clModuleAbstractMidiTool){
			panTrig = new clMidiToolSourcePanel(this,(clModuleAbstractMidiTool)module);
			addParamToPanel(panTrig);
		}
		else if(module instanceof itTriggerable){
			panTrig = new clTriggerPanel(this,(itTriggerable)module);
			addParamToPanel(panTrig);
		}
		else if(module instanceof clModuleAbstractValueTool){
			panTrig = new clValueToolSourcePanel(this,(clModuleAbstractValueTool)module);
			addParamToPanel(panTrig);
		}
		//Out Editor
		if(module instanceof itOutable){
			// The vertical glue takes up the spare height, which pushes the output editor to the
			// bottom.
			this.add(glueOut = Box.createVerticalGlue());
			panOut = new clOutPanel(this,(itOutable)module);
			this.add(panOut);
		}
	}
	
	/**
	 * Walks the parameters in the module's order. Parameters for which CreateParamPanel returns
	 * null are neither placed nor stored. A form-factor panel nests inside its form panel only if
	 * that form panel is already stored. For example, if LFOForm with id 2 comes before LFOFFactor
	 * with id 2, the factor panel is added into the LFOForm panel and takes no grid row; otherwise
	 * it gets a row of its own.
	 */
	public void DesignPanel_Specific() {	
		int i=0;
		clParamAbstract[] params = module.Params();
		clParamPanelAbstract pp = null;
		for(i=0;i<params.length;i++){
			pp=null;
			pp = CreateParamPanel(params[i]);
			if (pp != null){
					pp.addChangeListener(this);
					if("LFOFFactor".equals(params[i].getShortName())){
						clParamPanelAbstract p = this.findParam("LFOForm", params[i]);

						if(p!=null)p.add(pp);
						else
							this.addParamToPanel(pp);
					}
					else if("EnvFFactor".equals(params[i].getShortName())){
						clParamPanelAbstract p = this.findParam("EnvForm", params[i]);
							
						if(p!=null)p.add(pp);
						else
							this.addParamToPanel(pp);
					}
					else this.addParamToPanel(pp);
					// Nested form-factor panels are stored too, so setEnabled and refresh reach
					// them.
					this.ParamPanels.put(params[i].getName(), pp);
		
			}
		}	
	}
	/**
	 * Pairs parameters that share an id by rebuilding the full name from a short name and the
	 * given parameter's id.
	 */
	private clParamPanelAbstract findParam(String paramName, clParamAbstract param){
		return this.ParamPanels.get(clParamAbstract.buildParamName(paramName, param.getId()));
	}
	
	/**
	 * Uses the current row and then advances the counter.
	 */
	protected final void addParamToPanel(itParamPanel pp){
		this.addParamToPanel(pp, posInPanParam++);
	}
	
	/**
	 * The label goes in column 0 and the data component in column 1. Without a label, the data
	 * component spans both columns.
	 */
	protected final void addParamToPanel(itParamPanel pp, int pos){
		gc.gridx = 0;
		gc.gridy = pos;
		gc.gridwidth=1;
		JComponent l =pp.getLabelComponent();
		if(l!=null){
			panParam.add(l, gc);
			gc.gridx = 1;
		}
		else gc.gridwidth=2;
		panParam.add(pp.getDataComponent(), gc);
	}
	/**
	 * Matches on short name first, then on the parameter's class or value type. The form-factor
	 * panels are handed the form panel already in ParamPanels, or null if it is not yet built. For
	 * example, "LFOFRnd" gets the dedicated panel only when the module type is MODULERND;
	 * otherwise it ends in "Rnd" and gets a percent panel. Returns null when no branch matches.
	 */
	protected clParamPanelAbstract CreateParamPanel(clParamAbstract p){
		clParamPanelAbstract pp =null;
		String pname = p.getShortName();
		if("LFOForm".equals(pname)){
			float[] permValues = ((clParamList)p).getPermittedValues();
			JLabel[] labels = new JLabel[permValues.length];
			for(int j=0;j<(permValues.length);j++){
				// Exact float comparison against the LFO form constants; any value without an icon
				// is labeled with its number as text.
				if(permValues[j]==clModuleLFO.LFOSIN)labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("lfosin.png"));
				else if(permValues[j]==clModuleLFO.LFOSQA)labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("lfosqa.png"));
				else if(permValues[j]==clModuleLFO.LFOTRI)labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("lfotri.png"));
				else labels[j] = new JLabel(Float.toString(permValues[j]));
			}
			pp = new clParamPanelList(this,(clParamList)p,labels);
		}
		else if("EnvForm".equals(pname)){
			float[] permValues = ((clParamList)p).getPermittedValues();
			JLabel[] labels = new JLabel[permValues.length];
			for(int j=0;j<(permValues.length);j++){
				// Env forms 0 and 1 reuse the sine and square LFO icons.
				if(permValues[j]==0.)labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("lfosin.png"));
				else if(permValues[j]==1.)labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("lfosqa.png"));
				else labels[j] = new JLabel(Float.toString(permValues[j]));
			}
			pp = new clParamPanelList(this,(clParamList)p,labels);
		}
		else if("LFOFFactor".equals(pname))
			pp = new clParamPanelLFOFormFactor(this,p,ParamPanels.get(clParamAbstract.buildParamName("LFOForm", p.getId())));
		else if("EnvFFactor".equals(pname))
			pp = new clParamPanelEnvFormFactor(this,p,ParamPanels.get(clParamAbstract.buildParamName("EnvForm", p.getId())));
		else if("LFOFreq".equals(pname) && module.Type()==DefaultModuleConstructor.MODULERND)pp = new clParamPanel_ModuleRnd_LFOFreq(this,(clParamDuration)p);
		else if("LFOFRnd".equals(pname) && module.Type()==DefaultModuleConstructor.MODULERND)pp = new clParamPanel_ModuleRnd_LFOFRnd(this,(clParamAbstractInt)p);
		else if("PianoNote".equals(pname))pp = new clParamPanelInt(this,(clParamAbstractInt)p,3,1);
		else if("PianoChannel".equals(pname))pp = new clParamPanelChannel(this,(clParamAbstractInt)p);
		else if("EnvTail".equals(pname)){
			float[] permValues = ((clParamList)p).getPermittedValues();
			JLabel[] labels = new JLabel[permValues.length];
			for(int j=0;j<(permValues.length);j++){
				// Each known tail mode gets an icon plus a tooltip; any other value shows as its
				// number.
				if(permValues[j]==clModuleAbstractEnv.TAILEND){labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("trailend.png")); labels[j].setToolTipText("Keep end value");}
				else if(permValues[j]==clModuleAbstractEnv.TAILSTART){labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("trailstart.png")); labels[j].setToolTipText("Back to start value");}
				else if(permValues[j]==clModuleAbstractEnv.TAILZERO){labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("trailzero.png")); labels[j].setToolTipText("Zero");}
				else if(permValues[j]==clModuleAbstractEnv.TAILRESTART){labels[j] = new JLabel(ATVSTECentral.IconCreator().createIcon("trailloop.png")); labels[j].setToolTipText("Loop");}
				else labels[j] = new JLabel(Float.toString(permValues[j]));
			}
			pp = new clParamPanelList(this,(clParamList)p,labels);
		}
		else if (!(pname.endsWith("Rnd")||"LFOPhase".equals(pname))){
			// The name suffix is tested before the value type, so any "…Volume" parameter gets the
			// 2,2 int panel instead of the generic 3,2 one.
			if(pname.endsWith("Volume"))pp = new clParamPanelInt(this,(clParamAbstractInt)p,2,2);
			else if(p instanceof clParamDuration)pp = new clParamPanelDuration(this,(clParamDuration)p);
			else if(p.valueType()==clParamAbstract.PARAMVALUELIST)pp = new clParamPanelList(this,(clParamList)p);
			else if(p.valueType()==clParamAbstract.PARAMVALUEBOOL)pp = new clParamPanelBool(this,(clParamBool)p);
			else if(p.valueType()==clParamAbstract.PARAMVALUEINT)pp = new clParamPanelInt(this,(clParamAbstractInt)p,3,2);
		}
		else pp = new clParamPanelPercent(this,(clParamAbstractInt)p);
		return pp;
	}

	/**
	 * Applies to every stored parameter panel, the trigger and output editors, and the type label
	 * and combo.
	 */
	public void setEnabled(boolean enable){
		Iterator i = this.ParamPanels.values().iterator();
		while(i.hasNext()){
			((clParamPanelAbstract)i.next()).setEnabled(enable);
		}
		if(panOut!=null)panOut.setEnabled(enable);
		labType.setEnabled(enable);
		lstType.setEnabled(enable);
		if(panTrig!=null)panTrig.setEnabled(enable);
	}
	
	/**
	 * Refreshes at once if Swing reports the panel visible; otherwise it only sets the flag.
	 */
	public void informRefreshNeeded(){
		ATVSTECentral.logger().log3.print(this.toString() + ": " + "Rafraîchissement demandé");
		if(this.isVisible()) {
			ATVSTECentral.logger().log3.println("");
			this.refresh();
		}
		else {
			ATVSTECentral.logger().log3.println(".. mais on le fait pas tout de suite");
			refreshAllRequested=true;
		}
	}
	
	protected void refresh() {
		if(designphase)return;
		// The listener is detached while the selection is set from code, so actionPerformed does
		// not take it for a user's type change.
		lstType.removeActionListener(this);
		lstType.setSelectedItem(module.getClass());
		lstType.addActionListener(this);
		for(clParamPanelAbstract pp: ParamPanels.values())pp.refresh();
		if(panTrig != null) panTrig.refresh();
		if(panOut != null)panOut.refresh();
		
	}
	
	
	public ImageIcon getIcon(){
		return DefaultModulePanel.getIcon(module.getClass());
	}
	/**
	 * If SuperType throws, st stays 0. Any super type at or above MODULEMIDITOOLFAMILY gets the
	 * tool icon. If no case matches, createIcon receives null.
	 */
	public static ImageIcon getIcon(Class<? extends clModuleAbstract> moduleClass){
		String iconDesc = null;
		int st=0;
		try{st=ATVSTECentral.Constructor().SuperType(moduleClass);}
		catch(GenericException ex){}
		if(st == DefaultModuleConstructor.MODULEENVFAMILY)iconDesc = "env.png";
		else if(st == DefaultModuleConstructor.MODULELFOFAMILY)iconDesc = "lfo.png";
		else if(st == DefaultModuleConstructor.MODULEPIANOFAMILY)iconDesc = "piano.png";
		else if(st >= DefaultModuleConstructor.MODULEMIDITOOLFAMILY)iconDesc = "tool.png";
		ImageIcon icon = ATVSTECentral.IconCreator().createIcon(iconDesc);
		return icon;
	}
	/**
	 * Used as the prefix of this panel's log lines.
	 */
	public String toString(){
		return parent.Descriptor().getMessageLabel(module);
	}
	public clModuleAbstract getModule(){
		return module;
	}
	public boolean isPanelVisible(){
		return panelVisible;
	}
	/**
	 * Returns the live map, so callers see later changes to it.
	 */
	public Map<String,clParamPanelAbstract> getParamPanels(){return ParamPanels;}
	/**
	 * Set the module linked to this panel
	 */
	public void setModule(clModuleAbstract module) throws IllegalArgumentException{
		if(module == null)throw new IllegalArgumentException("A module should be provided");
		// A later module must resolve to this same panel class through getClassModulePanel.
		if(this.module != null && !this.getClass().equals(ATVSTECentral.Constructor().getClassModulePanel(module)) )throw new IllegalArgumentException("The change of  module can only be made towards a module of the same type of layout.");
		// The new module is stored before the old one is torn down, because DesignPanel_Base and
		// DesignPanel_Specific read this.module.
		clModuleAbstract oldModule = this.module;
		this.module = module;
		if(oldModule != null){
			//S'arrêter d'écouter les paramètres des anciens modules
			Iterator i = this.ParamPanels.values().iterator();
			while(i.hasNext()){
				clParamPanelAbstract pl = (clParamPanelAbstract)i.next();
				pl.removeChangeListener(this);
			}
			this.ParamPanels.clear();
			//Enlever la liste des paramètres
			this.panParam.removeAll();
			//Enlever l'éditeur (et l'écouteur) d'envoi d'événement
			panTrig=null;
			// glueOut and panOut exist only when the old module was itOutable, matching what
			// DesignPanel_Base added.
			if(oldModule instanceof itOutable){
				this.remove(glueOut);
				this.remove(panOut);
				panOut = null;
			}
			//Enlever l'écouteur de paramètres
			oldModule.setPanel(null);
		}
		//Ecouter les changements du module
		
		module.setPanel(this);
		//Concevoir le nouvel éditeur
		DesignPanel_Base();
		DesignPanel_Specific();
		panParam.repaint();
		this.refresh();
		
		
	}
	//CHANGELISTENER
	public void stateChanged(ChangeEvent e){
		clParamAbstract p=  (clParamAbstract)e.getSource(); //Le paramètre initial
	}
	
	//ACTIONLISTENER
	public void actionPerformed(ActionEvent e){
		// Only reacts to the type combo. It first snapshots the old module's messages, name and
		// the parameters it automates, because the replacement is a new module instance.
		if(e.getSource().equals(this.lstType)){
			clModuleAbstract m0, m1;
			itOutMsg outMsg=null;
			itTriggerMsg trigMsg=null;
			String name ;
			Set<itAutomatable> autos;
			m0 = module;
			if(module instanceof itOutable) { outMsg =((itOutable)module).getProducedMsg(); }
			if(module instanceof itTriggerable) { trigMsg = ((itTriggerable)module).getTriggerMessage(); }
			name = module.getName();
			
			// Parameters currently automated by the old module as a value giver; the set is empty
			// if the module gives no value.
			if(module instanceof itValueGiver) { autos = parent.getApplication().automations().getAutomatedParams((itValueGiver)module); } else { autos = Collections.emptySet(); }
			//Construction du nouveau module
			m1 = null;
			try{
				// On failure, refresh puts the combo back on the old module's class before the
				// warning is shown.
				m1 = parent.getApplication().modules().set(m0, (Class<? extends clModuleAbstract>)lstType.getSelectedItem());
			} catch (Exception ex){
				this.refresh();
				JOptionPane.showMessageDialog(parent.getContainingFrame(), ex.getMessage() , ATVSTECentral.ApplicationName() , JOptionPane.WARNING_MESSAGE);
				return;
			}
			try{
				// setModule throws if the new type needs a different panel class. In that case m0
				// is put back in the module set, its saved messages are reapplied, and the user is
				// warned.
				this.setModule(m1);
			} catch(Exception ex){
				try{
					parent.getApplication().modules().set(m1, m0);	
					if(m0 instanceof itOutable) ((itOutable)m0).setProducedMsg(outMsg);			
					if(m0 instanceof itTriggerable) ((itTriggerable)m0).setTriggerMessage(trigMsg);
				}
				catch(Exception ex1){
					ATVSTECentral.logger().log3.println(GenericException.FormatMessage("Impossible to restore state prior to failed module type change", ex1));
				}

				this.refresh();
				JOptionPane.showMessageDialog(parent.getContainingFrame(), ex.getMessage() , ATVSTECentral.ApplicationName() , JOptionPane.WARNING_MESSAGE);
				
				return;
			}

			//Réglage des paramètres commuables du nouveau module
			try{
				// Exceptions in this block are caught and ignored, so the steps after a failing
				// one are skipped.
				m1.setName(name);
				if(m1 instanceof itOutable) ((itOutable)m1).setProducedMsg(outMsg);
				if(m1 instanceof itTriggerable) ((itTriggerable)m1).setTriggerMessage(trigMsg);
				// Old parameters are indexed by full name. Each new parameter with the same name
				// takes over its initial value, and also its trigger giver, release message,
				// automation message and sensitivity where both sides implement the matching
				// interface.
				Map<String,clParamAbstract> oldparams = new HashMap<String,clParamAbstract>();
				for(clParamAbstract p : m0.Params()){
					oldparams.put(p.getName(),p);
				}
				for(clParamAbstract p : m1.Params()){
					clParamAbstract op = oldparams.get(p.getName());
					if(op!=null){
						p.setInitialValue(op.getInitialValue());
						if(p instanceof itValuableFromTrigger && op instanceof itValuableFromTrigger) ((itValuableFromTrigger)p).setTriggerValueGiver(((itValuableFromTrigger)op).getTriggerValueGiver());
						if(p instanceof itReleasable && op instanceof itReleasable) ((itReleasable)p).setReleaseMessage(((itReleasable)op).getReleaseMessage());
						if(p instanceof itAutomatable && op instanceof itAutomatable) {
							((itAutomatable)p).setAutomationMessage(((itAutomatable)op).getAutomationMessage()); 
							((itAutomatable)p).setSensitivity(((itAutomatable)op).getSensitivity());
						}
					}
				}
				// Automations that pointed at the old module are redirected only if the new module
				// still gives values; otherwise they are left unchanged.
				if(m1 instanceof itValueGiver){
					for(itAutomatable auto : autos){
						auto.setAutomationMessage((itValueGiver)m1);
					}
				}
			} catch(Exception ex){}
			// Refreshes this editor and then the whole GUI, so other views see the new module.
			this.refresh();
			parent.refresh();
			return;
		}
	}
}
