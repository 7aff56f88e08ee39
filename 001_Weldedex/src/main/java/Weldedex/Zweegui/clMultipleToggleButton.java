package Weldedex.Zweegui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A button toggling between several options (see clMultipleToggleButtonOption).
 * Each click selects the next option, shows its icon, label and tooltip and calls
 * its choiceSelected; if that fails, the previous option comes back.
 */
public class clMultipleToggleButton extends JButton
{
	private final List<clMultipleToggleButtonOption> choices = new ArrayList<clMultipleToggleButtonOption>(4);
	private int selected = -1;

	public clMultipleToggleButton()
	{
		super();
		setMargin(new Insets(0, 0, 0, 0));
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (choices.isEmpty()) return;
				int previous = selected;
				display((selected + 1) % choices.size());
				try
				{
					choices.get(selected).choiceSelected(e);
				}
				catch (Exception ex)
				{
					display(previous);
					JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(clMultipleToggleButton.this),
					                              ex.getMessage(), null, JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}

	/**
	 * Adds an option after the others; the first option added is shown.
	 * @param choice The option to add
	 */
	public void addChoice(clMultipleToggleButtonOption choice)
	{
		choices.add(choice);
		if (selected == -1) display(0);
	}

	/**
	 * @return The id of the selected option, or null if there is none
	 */
	public String getSelected()
	{
		return selected == -1 ? null : choices.get(selected).id;
	}

	/**
	 * Shows the option of this id, without calling its choiceSelected.
	 * Nothing changes if no option has this id.
	 * @param id The id of the option to show
	 */
	public void setSelected(String id)
	{
		for (int i = 0; i < choices.size(); i++)
			if (choices.get(i).id.equals(id)) display(i);
	}

	private void display(int index)
	{
		selected = index;
		clMultipleToggleButtonOption choice = choices.get(index);
		setIcon(choice.icon);
		setText(choice.label);
		setToolTipText(choice.tooltip);
	}
}
