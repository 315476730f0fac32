/*
 * A slider that a Display places on its character grid and that trades its integer value with the
 * host as text. setText parses numeric text into the value, and getText and getAppxText return it
 * as a decimal string. Each value change while the screen is unlocked sets touched. While the user
 * drags, only the status text follows the value; once adjusting ends, an event carrying the action
 * command is buffered if a command is set. Focus and key handling match the other grid controls,
 * passing keys to AppxControlUtils.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppxSlider
		extends JSlider
		implements AppxControl, AppxControlItem, ActionListener, FocusListener, KeyListener, ChangeListener {

	/**
	 * Cell rectangle; setCellLocation shifts it by the parent's cell origin, while setCellBounds
	 * takes the values as given.
	 */
	Rectangle bounds;
	Display parent;
	private boolean touched = false;
	private int maxLen;
	/**
	 * Command for the event buffered when the value settles; when null, no event is sent.
	 */
	private String actionCommand;
	/**
	 * Starts as AppxControlUtils.nullOffset; setOffset replaces the reference instead of editing
	 * it.
	 */
	private Rectangle offset = AppxControlUtils.nullOffset;
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

	/**
	 * Forwards a "998" event when a special key for Home is pending.
	 */
	public void actionPerformed(ActionEvent evt) {
		if ((parent.getView().optionSpecialKey.length() > 0) &&
				(parent.getView().optionSpecialKeyId == KeyEvent.VK_HOME)) {
			ActionEvent ev = new ActionEvent(evt.getSource(), evt.getID(), "998", evt.getModifiers());
			parent.getView().bufferAppxEvent(ev);
		}
	}

	public void addScanButton(boolean scan) {}

	public boolean containsCell(int x, int y) {
		if (bounds.contains(new Point(x, y))) {
			return true;
		}
		return false;
	}

	public void focusGained(FocusEvent evt) {
		AppxControlUtils.focusGained(parent);
		parent.getView().currentComponent = this;
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.black));
			repaint();
		}
		if (!parent.screenLocked) {
			parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
		}
	}

	public void focusLost(FocusEvent evt) {
		parent.getView().currentComponent = null;
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.lightGray));
			repaint();
		}
	}

	public String getActionCommand() { return actionCommand; }

	/**
	 * @see AppxControl#getAppxText
	 */
	public String getAppxText() { return getText(); }

	public Rectangle getCellBounds() { return bounds;  }

	public Point getLocation() {
		if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Point(bounds.x * parent.charWidth() - 2 + offset.x, bounds.y * parent.charHeight() + 3 + offset.y);
		else
			return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
	}

	public Rectangle getOffset() { return offset; }

	public Dimension getPreferredSize() {
		super.getPreferredSize();
		// In the web look or scroller, both sides follow the cell size. Otherwise only the length
		// along the orientation does; e.g. a horizontal 20-cell slider with 8-pixel characters is
		// 165 pixels wide and keeps the slider's own preferred height.
		if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Dimension( 	bounds.width * parent.charWidth() + 4 + offset.width,
					bounds.height * parent.charHeight() + offset.height);
		else {
			// keep the slider's own thickness across its orientation
			if (this.getOrientation() == VERTICAL)
				return new Dimension( 	super.getPreferredSize().width,
						bounds.height * parent.charHeight() + offset.height);
			else
				return new Dimension( 	bounds.width * parent.charWidth() + 5 + offset.width,
						super.getPreferredSize().height);
		}
	}

	/*
	 * AppxControlItem interface
	 */
	public int getTabable() { return appxControlItemObj.getTabable(parent); }

	/**
	 * The slider value as text.
	 */
	public String getText() { return new StringBuffer("").append(getValue()).toString(); }

	/**
	 * Alias for getActionCommand.
	 */
	public String getValueAdjustedCommand() { return getActionCommand(); }

	public boolean isFocusTraversable() {
		return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
	}

	public boolean isManagingFocus() { return false; }

	public boolean isTouched() { return touched; }

	public void keyPressed(KeyEvent evt) { AppxControlUtils.keyPressed(evt, parent); }

	public void keyReleased(KeyEvent evt) { AppxControlUtils.keyReleased(evt, parent); }

	public void keyTyped(KeyEvent evt) { AppxControlUtils.keyTyped(evt, parent); }

	/**
	 * The two-argument constructor first places the slider at (0, 0) with height 1; the real cell
	 * position is set afterwards.
	 */
	public AppxSlider(Display disp, int x, int y, int width, int height) {
		this(disp, width);
		setCellBounds(x, y, width, height);
	}

	/**
	 * The length becomes the cell width; the listeners added here report focus, keys and value
	 * changes to the display.
	 */
	public AppxSlider(Display disp, int len) {
		super();
		maxLen = len;
		parent = disp;
		setCellBounds(0, 0, len, 1);
		addFocusListener(this);
		addKeyListener(this);
		addChangeListener(this);
	}

	public void setActionCommand(String cmd) { actionCommand = cmd; }

	/**
	 * @see AppxControl
	 */
	public void setAppxText(String str) { setText(str); }

	public void setCellBounds(int x, int y, int width, int height) { bounds = new Rectangle(x, y, width, height); }

	public void setCellLocation(int x, int y) {
		if (bounds != null) {
			// The given position is relative to the parent's cell origin; e.g. (2, 1) in a parent
			// at (10, 5) becomes (12, 6).
			bounds.x = x + parent.getCellBounds().x;
			bounds.y = y + parent.getCellBounds().y;
		}
	}

	public void setCellSize(int width, int height) {
		if (bounds != null) {
			bounds.width = width;
			bounds.height = height;
		}
	}

	public void setOffset(Rectangle r) { offset = r; }

	public void setTabable(int tab) { appxControlItemObj.setTabable(tab); }

	public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

	public void setText(String str) {
		// Null or empty text sets the value to 0.
		if (str == null || str.length() == 0) {
			this.setValue(0);
		} else {
			// Text is parsed as a float and truncated toward zero, so "7.9" gives 7 and "-2.5"
			// gives -2; non-numeric text throws NumberFormatException, and the slider's model
			// keeps the value within its minimum and maximum.
			Float fl = new Float(str);
			int vl = fl.intValue();
			System.err.println("str=[" + str + "], fl=[" + fl + "], vl=[" + vl + "]");
			this.setValue(vl);
		}
	}

	public void setTouched(boolean newTouched) { touched = newTouched; }

	/**
	 * Alias for setActionCommand.
	 */
	public void setValueAdjustedCommand(String cmd) { setActionCommand(cmd); }

	public void stateChanged(ChangeEvent evt) {
		// Changes while the screen is locked are ignored entirely: no touched flag, no status
		// text, no event.
		if (!parent.screenLocked) {
			touched = true;
			// While dragging, only the status line follows the value; the host event waits until
			// adjusting ends.
			if (getValueIsAdjusting()) {
				parent.getView().setStatusText(new StringBuffer("").append(getValue()).toString());
			} else { // set the value in the host system
				parent.getView().setStatusText(new StringBuffer("new value = ").append(getValue()).toString());
				// Without an action command, the final value is shown but not sent.
				if (actionCommand != null) {
					ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), 0);
					parent.getView().bufferAppxEvent(e);
				}
			}
		}
	}
}
