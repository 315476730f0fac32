/*
 * Shows a tri-state check box whose value is null, true or false rather than just selected or not.
 * The custom model reports selected only for true, and each item event from a click moves the
 * value one step round the cycle. Typed yes or no characters set the value directly and move focus
 * on. Values enter and leave as a one-character string holding the language's yes or no character,
 * and anything else means null. initControl must run before painting, events or setOffset, since
 * it supplies the Display parent, the cell bounds and the offset rectangle.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public final class AppxCheckBox
	extends JCheckBox
	implements AppxControl, AppxControlCache, AppxControlItem, ActionListener, KeyListener, ItemListener, FocusListener
{
	public static final int STATE_NULL = 0;
	public static final int STATE_TRUE = 1;
	public static final int STATE_FALSE = 2;

	/**
	 * Values cycle STATE_NULL (0), STATE_TRUE (1), STATE_FALSE (2) in that order.
	 */
	protected int appxState = STATE_NULL;
	/**
	 * Set whenever the user changes the value; cleared by initControl or setTouched(false).
	 */
	private boolean touched = false;
	private boolean focus = false;
	/**
	 * When false, the cycle skips null, so clicks alternate between true and false.
	 */
	private boolean nullOk = true;
	/**
	 * Position and size in character cells; getLocation scales them to pixels.
	 */
	private Rectangle bounds;
	private Display parent;
	private Rectangle offset;
	private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

	public void actionPerformed(ActionEvent evt)
	{
		parent.getView().bufferAppxEvent(evt);
	}

	public void addScanButton(boolean add){}
	
	/**
	 * bounds is in cells, so x and y are a column and a row.
	 */
	public boolean containsCell(int x,int y)
	{
		if(bounds.contains(new Point(x,y)))
			return(true);
		else
			return(false);
	}

	protected void drawNull(Graphics g, int x, int y, int size)
	{
		// The 7-pixel glyph is centered in a square of the given size; for size 13 it starts 3
		// pixels in.
		x+=(size-7)/2;
		y+=(size-7)/2;

		g.drawLine(x+2, y, x+4, y);
		g.drawLine(x+1, y+1, x+1, y+1);
		g.drawLine(x+5, y+1, x+5, y+2);
		g.drawLine(x+3, y+4, x+5, y+2);
		g.drawLine(x+3, y+6, x+3, y+6);
	}
	
	public void focusGained(FocusEvent evt)
	{
		AppxControlUtils.focusGained(parent);
		focus = true;
		// Moves the view's cursor to the box's cell.
		parent.getView().putCursor(bounds.x,bounds.y);
	}
	
	public void focusLost(FocusEvent evt)
	{
		focus = false;
	}
	
	public int getAppxState()
	{
		return(appxState);
	}
	
	public String getAppxText()
	{
		return(getText());
	}
	
	public Rectangle getCellBounds()
	{
		return(bounds);
	}
	
	public Point getLocation()
	{
		// Example: cell (5,3), 8x16 characters, descent 4, zero offset, outside the scroller gives
		// (40, 48+4+2) = (40,54); inside the scroller y is one pixel lower.
		if(parent.scrollerContains(bounds.x,bounds.y))
			return(new Point(bounds.x*parent.charWidth()+offset.x,bounds.y*parent.charHeight()+parent.getView().charDescent+offset.y+3));
		else
			return(new Point(bounds.x*parent.charWidth()+offset.x,bounds.y*parent.charHeight()+parent.getView().charDescent+offset.y+2));
	}

	public Rectangle getOffset(){return(offset);}
	
	public Dimension getPreferredSize()
	{
		// Size comes only from the look-and-feel check box icon, so any text takes no room.
		Icon icon = UIManager.getIcon("CheckBox.icon");
		return(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
	}

	public int getTabable(){return(appxControlItemObj.getTabable(parent));}
	
	/**
	 * Null shows as a single space; true and false show as the language's yes and no characters.
	 */
	public String getText()
	{
		char ch = ' ';

		if(getAppxState()==STATE_TRUE) ch = (char)parent.getView().document.langId.ucsYes;
		if(getAppxState()==STATE_FALSE) ch = (char)parent.getView().document.langId.ucsNo;

		return(new StringBuffer("").append(ch).toString());
	}

	public void initControl(Display disp,int x,int y,int width,int height,boolean ucs)
	{
		parent = disp;

		touched = false;

		if(parent.getView().isWebLook())
			setBackground(Color.white);

		setCellBounds(x,y,width,height);
		offset = new Rectangle(0,0,0,0);
	}
	
	public boolean isFocusTraversable()
	{
		// A disabled box passes false to the item object whatever the default traversal says.
		return(appxControlItemObj.isFocusTraversable((isEnabled()?super.isFocusTraversable():false)));
	}

	boolean isFocus()
	{
		return(focus);
	}
	
	public boolean isManagingFocus()
	{
		return(false);
	}

	public boolean isNullOk()
	{
		return(nullOk);
	}
	
	public boolean isTouched()
	{
		return(touched);
	}
	
	public void itemStateChanged(ItemEvent evt)
	{
		touched=true;

		// Example: FALSE (2) steps to 3, which wraps to NULL (0). With nullOk false that NULL
		// becomes TRUE, so the box alternates between TRUE and FALSE.
		appxState++;
		if(appxState > STATE_FALSE) appxState = STATE_NULL;
		if(appxState == STATE_NULL && !nullOk)	appxState = STATE_TRUE;
	}
	
	public void keyPressed(KeyEvent evt){AppxControlUtils.keyPressed(evt,parent);}
	public void keyReleased(KeyEvent evt)
	{
		AppxControlUtils.keyReleased(evt,parent);
		
		// Enter clicks the view's default button when there is one; otherwise an action event with
		// command "304" is buffered for the view. The key is consumed either way.
		if(evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			JButton jb = parent.getView().getDefaultButton();
			if(jb!=null)
				jb.doClick();
			else
				parent.getView().bufferAppxEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"304"));

			evt.consume();
		}
	}

	public void keyTyped(KeyEvent evt)
	{
		// The key is handled and consumed only when AppxControlUtils.keyTyped returns true.
		if(AppxControlUtils.keyTyped(evt,parent))
		{
			// A disabled box beeps and returns before the key is consumed.
			if(!isEnabled())
			{
				getToolkit().beep();
				return;
			}

			FocusManager fm = FocusManager.getCurrentManager();

			if(parent.getView().isLogYes((byte)evt.getKeyChar()))
			{
				// The value is set directly rather than through the model, so no item event cycles
				// it; fireStateChanged then notifies change listeners.
				setAppxState(STATE_TRUE);
				touched=true;
				fireStateChanged();

				// After a yes or no, focus moves to the next component, through the typeout
				// variant when an AppxFocusManager is installed.
				if(fm instanceof AppxFocusManager)
					((AppxFocusManager)fm).focusNextComponentTypeout(this);
				else
					fm.focusNextComponent(this);
			}
			else if(parent.getView().isLogNo((byte)evt.getKeyChar()))
			{
				setAppxState(STATE_FALSE);
				touched=true;
				fireStateChanged();

				if(fm instanceof AppxFocusManager)
					((AppxFocusManager)fm).focusNextComponentTypeout(this);
				else
					fm.focusNextComponent(this);
			}
			else if(evt.getKeyChar()==' ')
				doClick();

			evt.consume();
		}
	}
	
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Icon icon = UIManager.getIcon("CheckBox.icon");

		icon.paintIcon(this, g, 0, 0);

		// The look-and-feel icon has no mark for null, so the glyph is drawn over it in a 13-pixel
		// square.
		if(appxState==STATE_NULL)
			drawNull(g, 0, 0, 13);

		// Outside the scroller, focus shows as an XOR rectangle inset 2 pixels. Inside it, the box
		// gets white and gray frames that depend on focus and enablement.
		if(hasFocus() && !parent.scrollerContains(bounds.x,bounds.y))
		{
			g.setXORMode(Color.white);
			g.setColor(new Color(0, 0, 128));
			g.drawRect(2,2,icon.getIconWidth()-5,icon.getIconHeight()-5);
			g.setPaintMode();
		}
		else if(parent.scrollerContains(bounds.x,bounds.y))
		{
			g.setColor(Color.white);
			g.drawRect(0,0,icon.getIconWidth()-1,icon.getIconHeight()-1);
			if(isEnabled())
			{
				g.setColor(Color.lightGray);
				g.drawRect(1,1,icon.getIconWidth()-3,icon.getIconHeight()-3);
			}

			// A focused, disabled box that can still take focus gets the image editor border
			// instead of the dark gray frame.
			if(hasFocus() && !isEnabled() && isFocusTraversable())
			{
				g.setColor(Color.white);
				g.drawRect(1,1,icon.getIconWidth()-3,icon.getIconHeight()-3);

				ImageEditorBorder b = new ImageEditorBorder();
				b.paintBorder(this,g,1,1,icon.getIconWidth()-2,icon.getIconHeight()-2);
			}
			else if(hasFocus() || !isEnabled())
			{
				g.setColor(Color.darkGray);
				g.drawRect(1,1,icon.getIconWidth()-3,icon.getIconHeight()-3);
			}
		}
	}
	
	public void setAppxState(int newAppxState)
	{
		appxState = newAppxState;
	}
	
	public void setAppxText(String str)
	{
		// Only the first character is compared; null, empty or any other text gives STATE_NULL.
		if(str!=null&&str.length()>0&&str.charAt(0)==parent.getView().document.langId.ucsYes)
			setAppxState(STATE_TRUE);
		else if(str!=null&&str.length()>0&&str.charAt(0)==parent.getView().document.langId.ucsNo)
			setAppxState(STATE_FALSE);
		else
			setAppxState(STATE_NULL);
	}

	public void setCellBounds(int x,int y,int width,int height)
	{
		bounds = new Rectangle(x,y,width,height);
	}

	/**
	 * Resizes in place, and does nothing before initControl has created bounds.
	 */
	public void setCellSize(int width,int height)
	{
		if(bounds!=null)
		{
			bounds.width=width;
			bounds.height=height;
		}
	}

	void setFocus(boolean newFocus)
	{
		focus = newFocus;
	}

	public void setFontSize(int size)
	{
	}

	public void setNullOk(boolean newNullOk)
	{
		nullOk = newNullOk;
	}

	/**
	 * Writes into the existing offset rectangle, so initControl must have created it first.
	 */
	public void setOffset(int x,int y,int width,int height)
	{
		offset.x=x;
		offset.y=y;
		offset.width=width;
		offset.height=height;
	}

	/**
	 * Copies the values rather than keeping the rectangle, so a null argument zeroes the offset
	 * and the caller's rectangle is never shared.
	 */
	public void setOffset(Rectangle rect)
	{
		if(rect==null)
			setOffset(0,0,0,0);
		else
			setOffset(rect.x,rect.y,rect.width,rect.height);
	}

	public void setResizable(boolean b){}
	public void setTabable(int tab){appxControlItemObj.setTabable(tab);}
	public void setTabable(boolean tab){appxControlItemObj.setTabable(tab);}
	public void setTouched(boolean newTouched){touched = newTouched;}

	/**
	 * options must be an AppxCheckBox. Its look, icons, text, selection, enablement and offset are
	 * copied onto this box, while appxState itself is not copied.
	 */
	public void updateOptions(AppxControlCache options)
	{
		AppxCheckBox op = (AppxCheckBox)options;

		setActionCommand(op.getActionCommand());
		setToolTipText(op.getToolTipText());
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setFont(op.getFont());
		setRolloverEnabled(op.isRolloverEnabled());
		setRolloverIcon(op.getRolloverIcon());
		setDisabledIcon(op.getDisabledIcon());
		setRolloverSelectedIcon(op.getRolloverSelectedIcon());
		setPressedIcon(op.getPressedIcon());
		setSelectedIcon(op.getSelectedIcon());
		setIcon(op.getIcon());
		setText(op.getText());
		// The model's item event would cycle the value and touch the box, so it is not heard here.
		getModel().removeItemListener(this);
		setSelected(op.isSelected());
		getModel().addItemListener(this);
		setBorder(op.getBorder());
		setBorderPainted(op.isBorderPainted());
		setFocusPainted(op.isFocusPainted());
		setEnabled(op.isEnabled());
		setOpaque(op.isOpaque());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setVerticalAlignment(op.getVerticalAlignment());
		setHorizontalTextPosition(op.getHorizontalTextPosition());
		setVerticalTextPosition(op.getVerticalTextPosition());
		setMnemonic(op.getMnemonic());
		setMargin(op.getMargin());
		setOffset(op.getOffset());
	}

	public AppxCheckBox()
	{
		super();
		addKeyListener(this);
		addFocusListener(this);

		// selection follows the tri-state value, so each click cycles null/true/false
		ButtonModel bm = new JToggleButton.ToggleButtonModel()
		{
			public boolean isSelected()
			{
				return(appxState==STATE_TRUE);
			}
		};
		bm.addItemListener(this);
		setModel(bm);
	}
}
