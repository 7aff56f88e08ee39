package Weldedex.Common.GUI;

import javax.swing.JComponent;

public interface itParamPanel {

	/**
	 * Implementations shown here return the panel itself as the data component.
	 */
	public JComponent getDataComponent();

	/**
	 * The label is kept separate from the data component so the caller can place it.
	 */
	public JComponent getLabelComponent();

	public void refresh(); // Mets à jour l'affichage par rapport à la valeur du paramètre
	
	public void setEnabled(boolean enable); // Active ou désactive les composants graphiques
}
