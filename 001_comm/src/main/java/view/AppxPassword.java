/*
 * A password field that a Display places on its character grid and that also acts as a combo box
 * editor. initControl has to run before layout or event calls, because it sets the fixed-length
 * document, the parent display and the offset that the layout, focus and key handlers all read.
 * Document edits set the touched flag, which callers read and reset. Focus handlers record the
 * view's current component and move the view's cursor. Key handlers pass keys on to
 * AppxControlUtils and turn Enter into a default-button click or a buffered "304" event.
 */
package view;

import java.awt.Color;
import java.awt.Component;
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
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppxPassword extends JPasswordField
	implements ComboBoxEditor, AppxControl, AppxControlCache, AppxControlItem, ActionListener, FocusListener, KeyListener, DocumentListener {

	/**
	 * Position and size in character cells, not pixels; getLocation and getPreferredSize scale
	 * them by the parent's character width and height.
	 */
	Rectangle bounds;
	Display parent;
	/**
	 * Set by any insert, remove or attribute change in the document, including those caused by
	 * setText; cleared only through setTouched or updateOptions.
	 */
	private boolean touched = false;
	private boolean upperCase = false;
	/**
	 * Field width in characters, taken from initControl or setMaxLen; keyPressed compares the
	 * caret with it to decide when Right leaves the field.
	 */
	private int maxLen;
	private boolean addScanButton = false;
	/**
	 * Created in initControl; setOffset changes its fields in place rather than replacing the
	 * rectangle.
	 */
	private Rectangle offset = null;
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

	/**
	 * Forwards a "998" event when a special key for Home is pending.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Only acts while a special key is pending and it is Home; otherwise the action is
		// dropped.
		if ((parent.getView().optionSpecialKey.length() > 0) &&
				(parent.getView().optionSpecialKeyId == KeyEvent.VK_HOME)) {
			// Keeps the source, id and modifiers of the original action and replaces only the
			// command.
			ActionEvent ev = new ActionEvent(evt.getSource(), evt.getID(), "998", evt.getModifiers());
			parent.getView().bufferAppxEvent(ev);
		}
	}

	public void addScanButton(boolean add) { addScanButton = add; }

	public void changedUpdate(DocumentEvent e) { touched = true; }

	public boolean containsCell(int x, int y) {
		if (bounds.contains(new Point(x, y)))
			return true;
		return false;
	}

	public void focusGained(FocusEvent evt) {
		AppxControlUtils.focusGained(parent);
		parent.getView().currentComponent = this;
		// Only fields inside the parent's scroller region get a black focus border; focusLost
		// restores light gray under the same test.
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.black));
			repaint();
		}
		// While the screen is locked, the view's cursor is left where it is.
		if (!parent.screenLocked)
			parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
		if (parent.getView().autoSelect)
			selectAll();
		else {
			// Without auto-select, the caret goes after the last character, e.g. position 5 for a
			// 5-character password.
			int len = getPassword().length;
			setSelectionStart(len);
			setSelectionEnd(len);
		}
	}

	public void focusLost(FocusEvent evt) {
		parent.getView().currentComponent = null;
		if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled()) {
			setBorder(BorderFactory.createLineBorder(Color.lightGray));
			repaint();
		}
		// Drops the selection so the field does not stay highlighted after focus leaves.
		setSelectionStart(0);
		setSelectionEnd(0);
	}

	/**
	 * @see AppxControl#getAppxText
	 */
	public String getAppxText() { return new String(getPassword()); }

	public Rectangle getCellBounds() { return bounds; }

	public Component getEditorComponent() { return this; }

	public Object getItem() { return new String(getPassword()); }

	public Point getLocation() {
		// In the web look or inside the scroller, the field moves 2 pixels left and 3 down; e.g.
		// cell (10, 4) with 8x16 characters and zero offset gives (78, 67), otherwise (80, 64).
		if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Point(bounds.x * parent.charWidth() - 2 + offset.x, bounds.y * parent.charHeight() + 3 + offset.y);
		else
			return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
	}

	public Rectangle getOffset() { return offset; }

	public Dimension getPreferredSize() {
		// E.g. 12 cells by 1 row with 8x16 characters and zero offset gives 99x13 in the web look
		// or scroller, and 101x16 otherwise.
		if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
			return new Dimension(bounds.width * parent.charWidth() + 4 + offset.width - 1,
					bounds.height * parent.charHeight() - 2 + offset.height - 1);
		else
			return new Dimension(bounds.width * parent.charWidth() + 5 + offset.width,
					bounds.height * parent.charHeight() + 0 + offset.height);
	}

	/*
	 * AppxControlItem interface
	 */
	public int getTabable() { return appxControlItemObj.getTabable(parent); }

	public void initControl(Display disp, int x, int y, int w, int h, boolean ucs) {
		// The document takes the width as its length limit along with the upper-case flag; the
		// listener is added after it, so edits to this new document mark the field touched.
		setDocument(new FixedLengthPlainDocument(w, ucs, this, disp));
		getDocument().addDocumentListener(this);
		offset = new Rectangle(0, 0, 0, 0);
		upperCase = ucs;
		maxLen = w;
		parent = disp;
		setCellBounds(x, y, w, h);
		setOpaque(true);
		setFont(parent.getStdFont());
		if (parent.getView().isWebLook())
			setBorder(BorderFactory.createLineBorder(Color.darkGray));
	}

	public void insertUpdate(DocumentEvent e) { touched = true; }

	public boolean isFocusTraversable() {
		return appxControlItemObj.isFocusTraversable(isEnabled()? super.isFocusTraversable(): false);
	}

	public boolean isManagingFocus() { return false; }

	public boolean isTouched() { return touched; }

	/*
	 * KeyListener implementation
	 */
	public void keyPressed(KeyEvent evt) {
		/*
		 * right arrow overlay, left arrow overlay and move the cursor
		 */
		if (! parent.getView().guiEnabled && evt.getKeyCode() == KeyEvent.VK_RIGHT) {
			// With the GUI disabled, Right at the last allowed position passes the cell just past
			// the field to the view's putCursor with the extra flag set, and consumes the key.
			if (getCaretPosition() == maxLen) {
				parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y, true);
				evt.consume();
			}
		} else if (! parent.getView().guiEnabled && evt.getKeyCode() == KeyEvent.VK_LEFT) {
			// Left at position 0 does the same for the cell just before the field, x - 1.
			if (getCaretPosition() == 0) {
				parent.getView().putCursor(getCellBounds().x + getCaretPosition() - 1, getCellBounds().y, true);
				evt.consume();
			}
		} else {
			// Any other key first syncs the view's cursor to the caret's cell when the GUI is
			// disabled.
			if (! parent.getView().guiEnabled)
				parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y);
			if (AppxControlUtils.keyPressed(evt, parent)) {
				// When AppxControlUtils.keyPressed returns true for a Right at the end of the
				// text, the caret is pinned there and the key is consumed.
				if (evt.getKeyCode() == KeyEvent.VK_RIGHT && getCaretPosition() == getPassword().length) {
					setSelectionStart(getPassword().length);
					setSelectionEnd(getPassword().length);
					evt.consume();
				}
			}
		}
	}

	public void keyReleased(KeyEvent evt) {
		AppxControlUtils.keyReleased(evt, parent);
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			/*
			 * click on the default button, if no default button
			 * then send an event for return good for
			 * selectors that just want you to hit enter
			 */
			JButton jb = parent.getView().getDefaultButton();
			// A view with a default button has it clicked; otherwise the "304" command is
			// buffered. Either way Enter is consumed afterwards.
			if (jb != null)
				jb.doClick();
			else {
				ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "304");
				parent.getView().bufferAppxEvent(ev);
			}
			evt.consume();
		}
	}

	public void keyTyped(KeyEvent evt) { AppxControlUtils.keyTyped(evt, parent); }

	public void removeUpdate(DocumentEvent e) { touched = true; }

	public void setAppxText(String str) { setText(str); }

	public void setCellBounds(int x, int y, int width, int height) { bounds = new Rectangle(x, y, width, height); }

	/**
	 * Sets the item to be edited; null clears the text.
	 */
	public void setItem(Object anObject) {
		if (anObject != null)
			setText(anObject.toString());
		else
			setText("");
	}

	public void setMaxLen(int len) {
		maxLen = len;
		// Relies on the document still being the FixedLengthPlainDocument set in initControl.
		FixedLengthPlainDocument doc = (FixedLengthPlainDocument) getDocument();
		doc.setMaxLength(len);
	}

	public void setOffset(int x, int y, int width, int height) {
		offset.x = x;
		offset.y = y;
		offset.width = width;
		offset.height = height;
	}

	public void setOffset(Rectangle rect) {
		// A null rectangle resets the offset to zero.
		if (rect != null)
			setOffset(rect.x, rect.y, rect.width, rect.height);
		else
			setOffset(0, 0, 0, 0);
	}

	public void setTabable(int tab) { appxControlItemObj.setTabable(tab); 	}

	public void setTabable(boolean tab) { appxControlItemObj.setTabable(tab); }

	public void setTouched(boolean newTouched) { touched = newTouched; }

	public void setUpperCaseOnly(boolean ucs) {
		upperCase = ucs;
		FixedLengthPlainDocument doc = (FixedLengthPlainDocument) getDocument();
		doc.setUpperCaseOnly(ucs);
	}

	/**
	 * @see AppxControlCache
	 */
	public void updateOptions(AppxControlCache options) {
		// options must be another AppxPassword, or this cast throws ClassCastException.
		AppxPassword op = (AppxPassword) options;
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		// setText fires document events that set touched, so touched is copied last to keep the
		// source's value.
		setText(new String(op.getPassword()));
		setBorder(op.getBorder());
		setEnabled(op.isEnabled());
		setOpaque(op.isOpaque());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setMargin(op.getMargin());
		setOffset(op.getOffset());
		touched = op.isTouched();
	}

	public AppxPassword() {
		// Only focus and key listeners are added here; the document listener is added in
		// initControl.
		addFocusListener(this);
		addKeyListener(this);
	}
}
