package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A control placed on the character grid of a Display. Bounds are in cells; getLocation and
 * getPreferredSize give the pixel place the Display lays the control out at.
 */
public interface AppxControl
{
	public String getAppxText();
	/**
	 * The cell bounds (0-based column, row, columns, rows), or null for a control that only
	 * follows another one, as a button beside its field.
	 */
	public Rectangle getCellBounds();
	public Point getLocation();
	/**
	 * Pixel adjustment added to the cell based location and size.
	 */
	public Rectangle getOffset();
	public Dimension getPreferredSize();
	/**
	 * Whether the user changed the text since it was last set by setAppxText.
	 */
	public boolean isTouched();
	/**
	 * CharView sets touched right after this call, so an implementation is expected to clear
	 * touched here.
	 */
	public void setAppxText(String text);
	public void setCellBounds(int x, int y, int width, int height);
	public void setOffset(Rectangle offset);
	/**
	 * True makes text put in by code count as the user's change, as the chooser options do.
	 */
	public void setTouched(boolean touched);
}
