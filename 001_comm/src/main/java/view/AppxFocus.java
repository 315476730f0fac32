package view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * An invisible, focusable component of a Display. It holds the keyboard focus on screens without
 * fields, so that Enter (AppxFocusKeyListener) and the mapped keys still reach the engine.
 */
public class AppxFocus extends JComponent
{
	/** The Display this component sits on. */
	public Display parent;

	public AppxFocus(Display disp)
	{
		parent = disp;
		// Not opaque, so it paints nothing over the display.
		setOpaque(false);
		setFocusable(true);
		setRequestFocusEnabled(true);
		// Tab and Shift+Tab are keys of the engine here, not focus moves.
		setFocusTraversalKeysEnabled(false);
		// AWT calls key listeners in the order they are added, so this listener sees each event
		// before the option adapter.
		addKeyListener(new AppxFocusKeyListener(this));
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt) { AppxControlUtils.keyPressed(evt, parent); }
			public void keyReleased(KeyEvent evt) { AppxControlUtils.keyReleased(evt, parent); }
			public void keyTyped(KeyEvent evt) { AppxControlUtils.keyTyped(evt, parent); }
		});
	}
}
