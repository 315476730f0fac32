package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppxTextArea extends JScrollPane  implements AppxControl, AppxControlItem,
                                                          FocusListener,KeyListener,
                                                          DocumentListener
{
	/**
	 * Position and size in character cells, not pixels. It stays null until setCellBounds runs,
	 * and until then setCellLocation and setCellSize do nothing.
	 */
	Rectangle bounds;
	Display parent;
	/**
	 * Character limit enforced by the key handlers. It starts as rows * cols (4 rows by 20 columns
	 * gives 80), and setMaxLen overrides it.
	 */
	int maxSize;
	JTextArea text;
	private boolean upperCase = false;
	private boolean touched = false;
	private boolean resizable = true;
	/**
	 * Holds the text area's background while the control is disabled, so re-enabling can restore
	 * it.
	 */
	private Color backgroundSave = null;
	/**
	 * Pixel adjustment added to both the computed location and the preferred size.
	 */
	private Rectangle offset = AppxControlUtils.nullOffset;
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

	public void actionPerformed(ActionEvent evt)
	{
	}

	public void addScanButton(boolean add)
	{
	}

	public void changedUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	/**
	* Check to see if a cell is contained within the component.
	* @return true if the cell is within the component's bounds
	*/
	public boolean containsCell(int x, int y)
	{
		// The test is in cell coordinates with an exclusive right and bottom edge. With bounds
		// (2,3,10,4), cell (11,6) is inside but cell (12,3) is not.
		if (bounds.contains(new Point(x,y)))
			return true;
		return false;
	}

	public void focusGained(FocusEvent evt)
	{
		// Focus events that arrive while the view's window is inactive are ignored, so the cursor
		// and the selection stay as they were.
		if (!parent.getView().isWindowActive())
			return;

		AppxControlUtils.focusGained(parent);
		parent.getView().putCursor(bounds.x, bounds.y);

		{
			JTextArea text = getTextWidget();
			if (parent.getView().autoSelect)
				text.selectAll();
			else
			{
			   // Setting start and end to the same index puts the caret at the end with nothing
			   // selected. The pilcrow swap maps one character to one, so this length matches the
			   // widget's own text.
			   int len = getText().length();
			   text.setSelectionStart(len);
			   text.setSelectionEnd(len);
			}
		}
	}

	public void focusLost(FocusEvent evt)
	{
		JTextArea text = getTextWidget();
			// Clears any select-all highlight so it does not stay visible after focus leaves.
			text.setSelectionStart(0);
			text.setSelectionEnd(0);
	}

	public String getAppxText()
	{
		return getText();
	}

	public Rectangle getCellBounds()
	{
		return bounds;
	}

	public Font getFont()
	{
		return getTextWidget().getFont();
	}

	public Point getLocation()
	{
		// With bounds.x 5, charWidth 8 and offset.x 2, x is 5*8+2 = 42.
		return new Point(bounds.x * parent.charWidth()+offset.x,
						 bounds.y * parent.charHeight()+offset.y);
	}

	public Rectangle getOffset()
	{
		return offset;
	}

	public Dimension getPreferredSize()
	{
		// With a width of 20 cells, charWidth 8 and offset.width 0, the width is 160+5 = 165
		// pixels.
		return new Dimension(bounds.width * parent.charWidth() + 5 + offset.width,
							 bounds.height * parent.charHeight() + offset.height);
	}

	protected String getPropertyPrefix()
	{
	   return "TextArea";
	}

	public int getTabable()
	{
		return appxControlItemObj.getTabable(parent);
	}

	public String getText()
	{
		// Callers see multi-line text as a single line with pilcrows, and setText reverses the
		// swap.
		return getTextWidget().getText().replace('\n','\u00b6');
	}

	private JTextArea getTextWidget()
	{
		// Every accessor goes through here, so the widget exists whichever method touches it
		// first.
		if (text==null)
		{
			text = new JTextArea()
			{
				// Returning false from both methods stops the viewport from forcing the text area
				// to its own size.
				public boolean getScrollableTracksViewportWidth()
				{
					return false;
				}
				public boolean getScrollableTracksViewportHeight()
				{
					return false;
				}
			};
		}
		return text;
	}

	public void insertUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	/**
	 * The scroll pane is kept out of focus traversal; requestFocus sends focus to the inner
	 * JTextArea instead.
	 */
	public boolean isFocusTraversable()
	{
		return false;
	}

	public boolean isResizable()
	{
		return resizable;
	}

	public boolean isTouched() {
		return touched;
	}

	public void keyPressed(KeyEvent evt)
	{
		if (upperCase && evt.getKeyChar() >= 'a' && evt.getKeyChar() <= 'z')
			evt.setKeyChar(Character.toUpperCase(evt.getKeyChar()));

		// Non-Enter keys are capped only when AppxControlUtils.keyPressed returns true. Control
		// and shift are stripped from Enter, and a plain Enter is consumed here so no newline is
		// inserted; keyReleased then acts on it.
		if (evt.getKeyCode() != KeyEvent.VK_ENTER)
		{
			if (AppxControlUtils.keyPressed(evt, parent))
			{
				// Once the text holds maxSize characters or more, printable keys are consumed. Action
				// keys and control characters below ' ', such as backspace, still pass so the user can
				// edit.
				if (getTextWidget().getText().length() >= maxSize && !evt.isActionKey() && evt.getKeyChar() >= ' ')
				   evt.consume();
			}
		}
		else // Turn control enter into a regular enter.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown())
			evt.setModifiers(evt.getModifiers() & ~InputEvent.CTRL_MASK);
		// Turn shift enter into a regular enter.
		else if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isShiftDown())
			evt.setModifiers(evt.getModifiers() & ~InputEvent.SHIFT_MASK);
		else
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			evt.consume();
	}

	public void keyReleased(KeyEvent evt)
	{
		if (upperCase && Character.isLowerCase(evt.getKeyChar()))
			evt.setKeyChar(Character.toUpperCase(evt.getKeyChar()));

		if (AppxControlUtils.keyReleased(evt, parent))
		{
			// Turn control enter into a regular enter.
			if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown())
				evt.setModifiers(evt.getModifiers() & ~InputEvent.CTRL_MASK);
			// Turn shift enter into a regular enter.
			else if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isShiftDown())
				evt.setModifiers(evt.getModifiers() & ~InputEvent.SHIFT_MASK);
			else
			if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// Either the default button fires or, without one, action "304" is queued on the
				// view; consuming the event stops further handling.
				if (parent.defaultButton != null)
					parent.defaultButton.doClick();
				else
					parent.getView().bufferAppxEvent(
						new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
										"304"));
				evt.consume();
			}

			if (getTextWidget().getText().length() >= maxSize &&
				!evt.isActionKey() && evt.getKeyChar() >= ' ')
				evt.consume();
		}
	}

	public void keyTyped(KeyEvent evt)
	{
		if (upperCase && evt.getKeyChar() >= 'a' && evt.getKeyChar() <= 'z')
			evt.setKeyChar(Character.toUpperCase(evt.getKeyChar()));

		if (AppxControlUtils.keyTyped(evt, parent))
		{
			// Turn control enter into a regular enter.
			if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown())
				evt.setModifiers(evt.getModifiers() & ~InputEvent.CTRL_MASK);
			// Turn shift enter into a regular enter.
			else if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isShiftDown())
				evt.setModifiers(evt.getModifiers() & ~InputEvent.SHIFT_MASK);
			else
			if (evt.getKeyCode() == KeyEvent.VK_ENTER)
				evt.consume();

			// The length is checked before the typed character is inserted. With maxSize 80, a
			// 79-character text accepts one more key, and at 80 the next one is consumed.
			if (getTextWidget().getText().length() >= maxSize && !evt.isActionKey() && evt.getKeyChar() >= ' ')
				evt.consume();
		}
	}

	public AppxTextArea(Display disp,int x, int y, int w, int h, boolean ucs)
	{
		// The order of the arguments matters here: h goes in as rows and w as cols.
		this(disp, h, w, ucs);
		setCellBounds(x,y,w,h);
	}

 // rows is height, cols is width
	public AppxTextArea(Display disp, int rows, int cols, boolean ucs)
	{
		// The horizontal scrollbar is never shown, so with line wrap on, long lines wrap instead
		// of scrolling sideways.
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		upperCase = ucs;

		getTextWidget();
		text.setRows(rows);
		text.setColumns(cols);

		setViewportView(text);
		setViewportBorder(null);
		setBorder(UIManager.getBorder("TextField.border"));

		text.setLineWrap( true );
		text.setWrapStyleWord( true );

		parent = disp;
		maxSize = rows * cols;

		// parent must be assigned before this line because the standard font comes from it.
		text.setFont(parent.getStdFont());

		// The listeners go on the inner JTextArea, because that component, not the scroll pane,
		// receives keys, focus and document edits.
		text.addFocusListener(this);
		text.addKeyListener(this);
		text.getDocument().addDocumentListener(this);
	}

	public void removeUpdate(DocumentEvent evt)
	{
		touched = true;
	}

	public void requestFocus()
	{
		getTextWidget().requestFocus();
	}

	public void setAppxText(String value)
	{
		setText(value);
	}

	public void setBackground(Color color)
	{
		getTextWidget().setBackground(color);
	}

	public void setCellBounds(int x, int y, int width, int height)
	{
	   bounds = new Rectangle(x,y,width,height);
	}

	public void setCellLocation(int x, int y)
	{
	   if (bounds != null)
	   {
		// Unlike setCellBounds, x and y here are relative to the parent's cell origin: with the
		// parent at (10,2), x 3 gives bounds.x 13.
		bounds.x = x + parent.getCellBounds().x;
		bounds.y = y + parent.getCellBounds().y;
	   }
	}

	public void setCellSize(int width, int height)
	{
	   if (bounds != null)
	   {
		bounds.width = width;
		bounds.height = height;
	   }
	}

	public void setEnabled(boolean b)
	{
	    // Colours are saved and restored only on a real state change. Otherwise a second
	    // setEnabled(false) would save the disabled colour as the one to restore.
	    if (b != isEnabled())
	    {
		super.setEnabled(b);
		if (! b)
		{
			backgroundSave = getTextWidget().getBackground();
			this.setBackground((Color)UIManager.get("ComboBox.disabledBackground"));
		}
		else
		{
			this.setBackground(backgroundSave);
			backgroundSave = null;
		}
	    }
		// The inner widget is updated on every call, even when the pane's state did not change.
		getTextWidget().setEnabled(b);
	}

	public void setFont(Font f)
	{
		getTextWidget().setFont(f);
	}

	public void setFontSize(int s)
	{
	}

	public void setForeground(Color color)
	{
		getTextWidget().setForeground(color);
	}

	public void setMaxLen(int max)
	{
	   maxSize = max;
	}

	public void setOffset(Rectangle r)
	{
		offset = r;
	}

	public void setOpaque(boolean b)
	{
		getTextWidget().setOpaque(b);
	}

	public void setResizable(boolean b)
	{
		resizable = b;
	}

	public void setTabable(int tab)
	{
	   appxControlItemObj.setTabable(tab);
	}

	public void setTabable(boolean tab)
	{
		appxControlItemObj.setTabable(tab);
	}

	public void setText(String txt)
	{
		JTextArea text = getTextWidget();
	   if (txt != null)
		text.setText(txt.replace('\u00b6','\n'));
	   // text.setText fires document events that set touched, so the flag is cleared afterwards.
	   setTouched(false);
	}

	public void setToolTipText(String s)
	{
	   getTextWidget().setToolTipText(s);
	}

	public void setTouched(boolean newTouched)
	{
		touched = newTouched;
	}

	public void updateOptions(AppxControl options)
	{
		// options must be an AppxTextArea, or the cast throws ClassCastException.
		AppxTextArea op = (AppxTextArea)options;

		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		// Copying through getText and setText keeps the pilcrow swap consistent and leaves this
		// control untouched.
		setText(op.getText());
		setBorder(op.getBorder());
		setEnabled(op.isEnabled());
	}

	public void updateUI()
	{
		// The look-and-feel change is passed on to the inner text area as well as the scroll pane.
		super.updateUI();
		getTextWidget().updateUI();
	}
}
