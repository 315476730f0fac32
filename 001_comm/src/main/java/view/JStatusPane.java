package view;

import javax.swing.JComponent;

/**
 * One pane of a JStatusBar: the component shown and how the bar lays it out. The bar reads and
 * writes these fields directly.
 */
public class JStatusPane
{
	/** JStatusBar.LEFT, CENTERED or RIGHT */
	public int align;
	/** JStatusBar.NORMAL or IN */
	public int border;
	/** Width in pixels, or -1 for the component's minimum width */
	public int width;
	public JComponent component;
	/** True when the bar made the component itself, a JFLabel3D it may style */
	public boolean bInternal;

	public JStatusPane(int align, int border, int width, JComponent component, boolean bInternal)
	{
		this.align = align;
		this.border = border;
		this.width = width;
		this.component = component;
		this.bInternal = bInternal;
	}

	/**
	 * Goes straight to the component, which must not be null.
	 */
	public void repaint()
	{
		component.repaint();
	}
}
