package view;

import comm.msg.MFld;
import doc.TokenCacheEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Drop-down list of a field (widget 6), filled from the token cache entry its MFld names; its text
 * is the selected value, or the edited one when editable.
 */
public class AppxComboBox extends JComboBox<String> implements AppxControl, ActionListener, FocusListener, KeyListener, DocumentListener
{
	public Display parent;
	/**
	 * Cells, as in AppxField.
	 */
	private Rectangle bounds;
	private Rectangle offset = new Rectangle(0, 0, 0, 0);
	/**
	 * Pixels added to the width for the arrow button.
	 */
	private int pad;
	private int maxLen;
	private boolean upperCase;
	private boolean touched = false;
	/**
	 * Set when Enter is pressed to pick from the open list, so its release sends nothing.
	 */
	private boolean enterForPopup = false;
	/**
	 * The editor component given listeners and a FixedLengthPlainDocument.
	 */
	private Component watchedEditor;

	public AppxComboBox(Display disp, int x, int y, int w, int h, boolean ucs, int pad)
	{
		// The JComboBox constructor calls updateUI, which reaches watchEditor while parent is
		// still null. The call at the end of this constructor does the real setup.
		super();
		parent = disp;
		this.pad = pad;
		maxLen = w;
		upperCase = ucs;
		setCellBounds(x, y, w, h);
		setFont(parent.getStdFont());
		addActionListener(this);
		addFocusListener(this);
		addKeyListener(this);
		watchEditor();
	}

	public void actionPerformed(ActionEvent evt)
	{
		touched = true;
	}

	/**
	 * Fills the list with the values of the token cache entry named by the extra of the field's
	 * MFld (group,ap,ver,cacheId,cacheSig), keeping the current text selected. The document calls
	 * this on the event thread once Document.update has fetched the entry on the comm thread;
	 * without an MFld or entry it does nothing.
	 */
	public void buildList()
	{
		MFld fld = parent.getDocument().fldOf(this);
		if(fld == null || fld.extra == null || fld.extra.length() == 0)
			return;
		TokenCacheEntry entry = parent.getDocument().tokenCache.getEntry(fld.extra);
		if(entry == null)
			return;
		String text = getAppxText();
		// removeAllItems and addItem fire action events that set touched, and setAppxText clears
		// it. Saving it first lets a refill leave the user's change flag as it was.
		boolean wasTouched = touched;
		removeAllItems();
		for(Enumeration<?> e = entry.getTokenElements(); e.hasMoreElements();)
			addItem(e.nextElement().toString());
		// The old text is selected again if it is still an item. Otherwise an editable box keeps
		// it as edited text.
		setAppxText(text);
		touched = wasTouched;
	}

	public void changedUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	public void focusGained(FocusEvent evt)
	{
		AppxControlUtils.focusGained(parent);
		// CharView.fieldFor reads currentComponent to find the field for a chooser option.
		parent.getView().currentComponent = this;
		// While the screen is locked, the screen cursor stays where the engine put it.
		if(!parent.screenLocked)
			parent.getView().putCursor(bounds.x, bounds.y);
	}

	public void focusLost(FocusEvent evt)
	{
		parent.getView().currentComponent = null;
	}

	public String getAppxText()
	{
		// An editable box returns what the editor holds, which need not be one of the items.
		Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
		return(item == null ? "" : item.toString());
	}

	public Rectangle getCellBounds()
	{
		return(bounds);
	}

	/**
	 * On its cells, e.g. cell (10,2) with 8x16 cells gives (80,32), plus the offset.
	 */
	public Point getLocation()
	{
		return(new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y));
	}

	public Rectangle getOffset()
	{
		return(offset);
	}

	/**
	 * As wide as a field of its cells plus the pad, e.g. 10x1 cells of 8x16 and pad 16 give 101 by
	 * 16.
	 */
	public Dimension getPreferredSize()
	{
		return(new Dimension(bounds.width * parent.charWidth() + 5 + offset.width + pad, bounds.height * parent.charHeight() + offset.height));
	}

	public void insertUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	/**
	 * The colour box's arrow button paints its icon instead of a triangle, so it gets one.
	 */
	private void installArrowIcon()
	{
		// Runs on every UI change, and only a button without an icon gets one. An arrow button
		// made by a new UI is covered again.
		for(Component c : getComponents())
			if(c instanceof AppxColorBoxArrowButton && ((JButton)c).getIcon() == null)
				((JButton)c).setIcon(new ColorIcon());
	}

	public boolean isTouched()
	{
		return(touched);
	}

	public void keyPressed(KeyEvent evt)
	{
		if(AppxControlUtils.keyPressed(evt, parent) && evt.getKeyCode() == KeyEvent.VK_ENTER)
			enterForPopup = isPopupVisible();
	}

	/**
	 * Enter, unless it picked from the open list, clicks the default button or sends 304, as in
	 * AppxField.
	 */
	public void keyReleased(KeyEvent evt)
	{
		// A key taken as an option gets false from the utils, so its Enter release is never acted
		// on here.
		if(AppxControlUtils.keyReleased(evt, parent) && evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if(!enterForPopup)
			{
				JButton jb = parent.getView().getDefaultButton();
				if(jb != null)
					jb.doClick();
				else
					parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "304"));
			}
			enterForPopup = false;
			// Consumed so that nothing else acts on the same Enter after 304 or the click.
			evt.consume();
		}
	}

	public void keyTyped(KeyEvent evt)
	{
		AppxControlUtils.keyTyped(evt, parent);
	}

	public void removeUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	/**
	 * Selects the item equal to the text, blanks around either ignored; text that is no item
	 * becomes the edited text when editable, and no selection when not. Never counts as touched.
	 */
	public void setAppxText(String text)
	{
		String want = text == null ? "" : text.trim();
		int found = -1;
		// If several items trim to the same text, the first one wins.
		for(int i = 0; i < getItemCount() && found < 0; i++)
			if(getItemAt(i).trim().equals(want))
				found = i;
		if(found >= 0)
			setSelectedIndex(found);
		else if(isEditable())
			setSelectedItem(text == null ? "" : text);
		else
			setSelectedIndex(-1);
		if(isEditable())
			getEditor().setItem(getSelectedItem());
		// Cleared last, after the selection and editor changes above have fired the events that
		// set it.
		touched = false;
	}

	/**
	 * Installs the look and feel's combo box UI; AppxColorBox puts in its own.
	 */
	public void setAppxUI()
	{
		super.updateUI();
	}

	public void setCellBounds(int x, int y, int width, int height)
	{
		bounds = new Rectangle(x, y, width, height);
	}

	/**
	 * Null resets the offset to zero; the values are copied.
	 */
	public void setOffset(Rectangle rect)
	{
		offset = rect == null ? new Rectangle(0, 0, 0, 0) : new Rectangle(rect);
	}

	public void setTouched(boolean newTouched)
	{
		touched = newTouched;
	}

	/**
	 * Goes through setAppxUI, so a look and feel change keeps the colour box's UI.
	 */
	public void updateUI()
	{
		setAppxUI();
		// The new UI is installed first, so the arrow button and editor it creates are the ones
		// that get set up.
		installArrowIcon();
		watchEditor();
	}

	/**
	 * Gives a new editor component the field's length and case rules and this control's
	 * listeners. Called again on each UI change, which can bring a new editor; does nothing while
	 * the JComboBox constructor runs, before the display is known.
	 */
	private void watchEditor()
	{
		if(parent == null || getEditor() == null)
			return;
		Component ed = getEditor().getEditorComponent();
		// Skipping the same editor keeps the listeners from being added twice. A non-text editor
		// gets nothing.
		if(ed == watchedEditor || !(ed instanceof JTextComponent))
			return;
		if(watchedEditor != null)
		{
			// The old editor is unhooked so it stops reporting keys and focus for this box.
			watchedEditor.removeKeyListener(this);
			watchedEditor.removeFocusListener(this);
		}
		watchedEditor = ed;
		JTextComponent text = (JTextComponent)ed;
		// The new document takes the length and case rules, so the document listener is added to
		// it afterwards.
		text.setDocument(new FixedLengthPlainDocument(maxLen, upperCase, text, parent));
		text.getDocument().addDocumentListener(this);
		text.addKeyListener(this);
		text.addFocusListener(this);
	}

	/**
	 * Red, green and blue bars in a grey frame, or all grey when the box is disabled.
	 */
	private static final class ColorIcon implements Icon
	{
		public int getIconHeight()
		{
			return(11);
		}

		public int getIconWidth()
		{
			return(11);
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			// With no component to ask, the bars are painted in colour.
			boolean on = c == null || c.isEnabled();
			g.setColor(Color.gray);
			// Icon is 11 by 11. The frame covers pixels 0 to 10, and three 3-pixel bars at 1, 4
			// and 7 fill the 9 by 9 inside.
			g.drawRect(x, y, 10, 10);
			g.setColor(on ? Color.red : Color.gray);
			g.fillRect(x + 1, y + 1, 3, 9);
			g.setColor(on ? Color.green : Color.gray);
			g.fillRect(x + 4, y + 1, 3, 9);
			g.setColor(on ? Color.blue : Color.gray);
			g.fillRect(x + 7, y + 1, 3, 9);
		}
	}
}
