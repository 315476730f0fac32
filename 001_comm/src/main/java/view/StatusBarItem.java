package view;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * One sunken text cell of a StatusBar.
 */
public class StatusBarItem extends JLabel
{
	public StatusBarItem()
	{
		// Starts with one blank so the cell has the height of a line of text.
		super(" ");
		setBorder(BorderFactory.createLoweredBevelBorder());
	}

	/**
	 * Empty or null text keeps one blank, so the cell keeps its height.
	 */
	public void setText(String text)
	{
		super.setText(text == null || text.length() == 0 ? " " : text);
	}
}
