package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * One pixel dotted frame, the mark of a control that can take the focus but not be edited, and of
 * the items in the screen painter.
 */
public class ImageEditorBorder implements Border
{
	private final Color color;

	public ImageEditorBorder()
	{
		this(Color.black);
	}

	public ImageEditorBorder(Color color)
	{
		this.color = color;
	}

	public Insets getBorderInsets(Component c)
	{
		// One pixel on every side, the width of the dotted line.
		return(new Insets(1, 1, 1, 1));
	}

	public boolean isBorderOpaque()
	{
		// The gaps between the dots show what lies beneath.
		return(false);
	}

	/**
	 * Every other pixel of the frame, starting at the top-left corner.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if(width <= 0 || height <= 0)
			return;
		Color save = g.getColor();
		g.setColor(color);
		int right = x + width - 1, bottom = y + height - 1;
		// Dots every 2 pixels from the corner. With an even width the right column falls between
		// top dots and gets its own from the loop below.
		for(int i = x; i <= right; i += 2)
		{
			g.drawLine(i, y, i, y);
			g.drawLine(i, bottom, i, bottom);
		}
		for(int j = y; j <= bottom; j += 2)
		{
			g.drawLine(x, j, x, j);
			g.drawLine(right, j, right, j);
		}
		g.setColor(save);
	}
}
