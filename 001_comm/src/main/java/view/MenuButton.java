package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;

/*
 *  Implements a "flat" button with roll-over capability
 */
public class MenuButton extends JButton implements AppxControl, AppxControlCache
{

    public  static final String what_str =
		"@(#)Appx $Header: /src/cvs/appx/Joe/view/MenuButton.java,v 1.34.2.7 2001/11/26 15:33:13 builder Exp $";

	public static final int WIDGET_TYPE_BUTTON = 1;
	public static final int WIDGET_TYPE_LABEL = 2;
	public static final int WIDGET_TYPE_PICTURE = 3;

	private static MenuButton template;
    private static int counter;
    	
    /** Colors used while enabled, while disabled and while the mouse is over
     *  the button.
     */
    private Color rolloverFg, rolloverBg, disabledFg, disabledBg, enabledFg, enabledBg;
	
	int widgetType = WIDGET_TYPE_BUTTON;
	/** Mouse state: 0 idle, 1 mouse entered, 2 click already fired through doClick().
	 */
	 int mouseTracker = 0;
	
	/** The Display holding this button */
	public Display parent;
	
	/** Pixel adjustment added to the cell based location and size.
	 */
    private Rectangle offset;
    
    /** Location and size in character cells of the Display.
     */
	private Rectangle bounds;
	
	private boolean defaultButton = false;

	boolean contentAreaFilled = true;

    public void addScanButton(boolean add)
    {
    }

	/** Return true if the given cell lies within the cell bounds of this control.
	 */
	public boolean containsCell(int x, int y)
	{
	    if (bounds.contains(new Point(x, y)))
	        return(true);
	    return(false);
	}
	
	/** Draw the action command as a numeric shortcut in the bottom right corner,
	 *  using the view's footnote font.
	 */
    private void drawNumericShortcut(Graphics g)
    {
		Font font = parent.getView().footnoteFont;
		FontMetrics ffm = getFontMetrics(font);
	    g.setFont(font);
	    g.setColor(getForeground());
	    // The shortcut is right-aligned 3 pixels from the preferred width and sits near the bottom
	    // edge.
	    g.drawString(getActionCommand(), 
	        getPreferredSize().width - ffm.stringWidth(getActionCommand()) - 3,
	        getPreferredSize().height - ffm.getAscent() + 5);
    }

	/** Return the component's label/text.
	 */
	public String getAppxText()
	{
		return(getText());
	}
	
	/** Return the cell bounds of this button in its Display.
     */
    public Rectangle getCellBounds()
    {
        return(bounds);
    }
    /** Return the background used while disabled.
     */
    public Color getDisabledBackground()
    {
        return(disabledBg);
    }

    /** Return the foreground used while disabled.
     */
    public Color getDisabledForeground()
    {
        return(disabledFg);
    }

    /** Borders installed by the LaF already include the margin; for a custom border
     *  the margin is added to the border insets.
     */
    public Insets getInsets()
    {
		// The returned Insets for a custom border is adjusted in place.
		Border b = getBorder();	
		if (b != null)
		{
			if (b instanceof UIResource)
				return(b.getBorderInsets(this));
			// Else, a custom border so the margin has to be added here
			Insets ins = b.getBorderInsets(this);
			Insets mrg = getMargin();
			if (mrg != null)
			{
				ins.left += mrg.left;
				ins.right += mrg.right;
				ins.top += mrg.top;
				ins.bottom += mrg.bottom;
			}
			return(ins);
		}
		else	// No border
			return(super.getInsets());
	}

	/** Convert the cell location to pixels, adding the offset.
	 */
	public Point getLocation()
	{
		// For example, cell (3,2) with 8x16 pixel cells and offset (1,1) is at pixel (25,33).
		return(new Point(bounds.x * parent.charWidth() + offset.x,
						 bounds.y * parent.charHeight() + offset.y));
	}
	
    public Rectangle getOffset()
    {
        return(offset);
    }

	/** Convert the cell size to pixels, adding the offset.  A 1x1 cell size uses
	 *  Swing's preferred size; the web look is one pixel smaller in each direction.
	 */
	public Dimension getPreferredSize()
	{
		// A 1x1 cell size leaves sizing to Swing, so the offset is not added.
		if (bounds.width == 1 && bounds.height == 1)
		{
		    return(super.getPreferredSize());
		}
		else if (parent.getView().isWebLook())
		{
            // For example, 10x1 cells of 8x16 pixels with a zero offset give 79x15 with the web
            // look and 80x16 without.
            return(new Dimension(bounds.width * parent.charWidth() + offset.width - 1,
		    	                 bounds.height * parent.charHeight() + offset.height - 1));
		}
        else
        {
            return(new Dimension(bounds.width * parent.charWidth() + offset.width,
                                 bounds.height * parent.charHeight() + offset.height));
        }
	}

    /** Return the background used while the mouse is over the button.
     */
    public Color getRolloverBackground()
    {
        return(rolloverBg);
    }

    /** Return the foreground used while the mouse is over the button.
     */
    public Color getRolloverForeground()
    {
        return(rolloverFg);
    }

	/** Return the type corresponding to what was used to create this component on screen.
	 */
	public int getWidgetType()
	{
		return(widgetType);
	}

	/** Attach the button to its Display and reset the cell bounds, offset and margin.
	 *  With the web look the button gets an empty border and the view's button colors.
	 */
	public void initControl(Display prnt, int x, int y, int w, int h, boolean ucs)
	{
		// The model is reset before each use, because this control can be initialized again with
		// new bounds.
		if (getModel() != null)
		    getModel().setPressed(false);
		defaultButton = false;
		parent = prnt;
		
		setDoubleBuffered(true);
		setOpaque(true);
		bounds = new Rectangle(x, y, w, h);
		// The offset starts at zero, so setOffset(int,...) must not be called before initControl.
		offset = new Rectangle(0, 0, 0, 0);
		
		// Reset attributes which can be set by a LaF.
		setMargin(new Insets(0, 0, 0, 0));

		if (parent != null && parent.getView().isWebLook())
		{
			setBorder(BorderFactory.createEmptyBorder());
			setBackground(parent.getView().buttonBgColor);
			setForeground(parent.getView().buttonFgColor);
		}
	}

	/** Return true if this is marked as the default button.
	 */
	public boolean isDefaultButton()
	{
		return(defaultButton);
	}
	
    /** Always focus traversable.
     */
    public boolean isFocusTransversable()
    {
        return(true);
    }

	/** This button does not manage focus.
	 */
	public boolean isManagingFocus()
	{
		return(false);
	}

	public boolean isTouched()
	{
		return(false);
	}

	/** Paint the button and, when enabled in the view, its numeric shortcut.
	 */
	public void paintComponent(Graphics g)
	{
// The body of this block has no effect.
if (getLabel().startsWith("Application Param"))
{
int i=0;
}
	    super.paintComponent(g);	
		// A non-numeric action command makes parseInt throw; this is caught and logged, and the
		// shortcut is not drawn.
		try {	
		// Only if numeric shortcuts are on and the action command is a small number
	    if (parent.getView().optNumEnabled && Integer.parseInt(getActionCommand()) < 256)
	            drawNumericShortcut(g);
		}
		catch (Exception e) {System.err.println("MenuButton.paintComponent() Exception="+e);}
	}

	/** Swap in the rollover colors while the mouse is over the button and fire a click
	 *  through doClick() on MOUSE_CLICKED after the mouse has entered.  Such a click is
	 *  not passed on to Swing, and clicks and presses outside the button are dropped.
	 */
	public void processMouseEvent(MouseEvent e)
	{
		// Ignore mouse events while disabled
		if (! isEnabled())		
		{
			e.consume();
			return;
		}
		// While disabled every event is consumed and the rollover colors are never swapped in, so
		// the button keeps its disabled colors.
		final int id = e.getID();
		switch (id)
		{
			case MouseEvent.MOUSE_CLICKED:
				// While a menu of the menu bar is open, a click only closes it.
				JMenuBar jmb = parent.getView().getJMenuBar();
				// With a menu of the menu bar open, the click only closes the menu and the button
				// neither fires nor repaints as pressed.
				if (jmb != null && jmb.isSelected())
				{
					e.consume();		// Prevent button drawing
					jmb.setSelected(parent.getView());
					return;
				}
				// A click fires doClick() only when the mouse entered first and no press or
				// release came between; any press or release resets the tracker to 0, so a press,
				// drag and release inside the button fires no click from here.
				if (mouseTracker == 1)
				{
				    doClick();
				    // State 2 makes the block below swallow this MOUSE_CLICKED, so Swing does not
				    // see it; the tracker then drops back to 0 and a second click needs a new
				    // MOUSE_ENTERED.
				    mouseTracker = 2;
				}
				break;
			case MouseEvent.MOUSE_PRESSED:
				mouseTracker = 0;
				break;
			case MouseEvent.MOUSE_RELEASED:
				mouseTracker = 0;
				break;
			case MouseEvent.MOUSE_ENTERED:
				mouseTracker = 1;
				// Rollover colors go through super so enabledFg and enabledBg keep the normal
				// colors that MOUSE_EXITED and setEnabled restore.
				if (isEnabled() && rolloverFg != null)
					super.setForeground(rolloverFg);
				if (isEnabled() && rolloverBg != null)
					super.setBackground(rolloverBg);
				break;
			case MouseEvent.MOUSE_EXITED:
				mouseTracker = 0;
				if (enabledFg != null)
					super.setForeground(enabledFg);
				if (enabledBg != null)
					super.setBackground(enabledBg);
				break;
			default:
				break;
		}
		// A click already fired through doClick() is not passed on.
		if (mouseTracker == 2)
		{
			mouseTracker = 0;
		}
		// Clicks and presses are passed on only inside the button; a release is always passed on,
		// so a press dragged off the button does not leave the model pressed.
		else if (id == MouseEvent.MOUSE_CLICKED ||
				 id == MouseEvent.MOUSE_PRESSED)
		{
			if (contains(e.getX(), e.getY()))
				super.processMouseEvent(e);
		}
		else
			super.processMouseEvent(e);
	}

	/** Change the action command only when it differs from the current one.
	 */
	public void setActionCommand(String action)
	{
		if (getActionCommand() == null || ! getActionCommand().equals(action))
			super.setActionCommand(action);
	}

	/** Set the text for the component
	 */
	public void setAppxText(String txt)
	{
		setText(txt);
	}
	
	public void setBackground(Color c)
	{
		// Remember the enabled background
		enabledBg = c;
		super.setBackground(c);
	}

    /** An empty border also turns off focus painting.
     */
    public void setBorder(Border b)
    {
        super.setBorder(b);
        if (b instanceof EmptyBorder)
            setFocusPainted(false);
    }

	/** Focus painting follows border painting.
	 */
	public void setBorderPainted(boolean draw)
	{
		if (isBorderPainted() != draw)
			super.setBorderPainted(draw);
		setFocusPainted(draw);
	}

	/** Set the cell bounds of this button in its Display.
     */
    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

    /** Move the cell location, relative to the parent's cell bounds.
     */
    public void setCellLocation(int x, int y)
    {
        if (bounds != null)
        {
            // The location is relative to the parent's cell bounds, but bounds keeps absolute
            // cells; setCellBounds takes absolute cells.
            bounds.x = x + parent.getCellBounds().x;
            bounds.y = y + parent.getCellBounds().y;
        }
    }

    /** Set the size of the button in cells.
     */
    public void setCellSize(int width, int height)
    {
        if (bounds != null)
        {
            bounds.width = width;
            bounds.height = height;
        }
    }

	/** Filling the content area is tied to the opacity of the button.
	 */
	public void setContentAreaFilled(boolean fill)
	{
		// Filling and opacity are kept equal; setOpaque also sets the filled flag.
		if (isOpaque() != fill)
			setOpaque(fill);
	}

	/** Mark this as the default button.
	 */
	public void setDefaultButton(boolean b)
	{
		defaultButton = b;
	}

    /** Set the background used while disabled.
     */
    public void setDisabledBackground(Color c)
    {
        disabledBg = c;
		// The enabled colors are captured before they are first needed, so setEnabled(true) and
		// MOUSE_EXITED have a color to restore.
		if (enabledBg == null)
			enabledBg = getBackground();
    }

    /** Set the foreground used while disabled.
     */
    public void setDisabledForeground(Color c)
    {
        disabledFg = c;
		if (enabledFg == null)
			enabledFg = getForeground();
    }

	/** Set the enabled state and apply the matching colors.
	 */
	public void setEnabled(boolean b)
	{
		if (isEnabled() != b)
			super.setEnabled(b);
		if (isEnabled())
		{
			if (enabledFg != null)
			    super.setForeground(enabledFg);
			if (enabledBg != null)
				super.setBackground(enabledBg);
		}
		else
		{
			if (disabledFg != null)
				super.setForeground(disabledFg);
			if (disabledBg != null)
				super.setBackground(disabledBg);
		}			
	}
    
	// Change focus painting only when it differs.
	public void setFocusPainted(boolean paint)
	{
		if (isFocusPainted() != paint)
			super.setFocusPainted(paint);
	}

    /** Set the font size, scaled by 0.86, keeping the font name and style.
     */
    public void setFontSize(int newSize)
    {
		Font f = getFont();
		// For example, size 14 gives int(12.04) = 12.
		setFont(new Font(f.getName(), f.getStyle(), ((int)((float)newSize * .86))));
    }

    /** Set the foreground and remember it as the enabled foreground.
     */
    public void setForeground(Color c)
    {
        enabledFg = c;
        super.setForeground(c);
    }

	public void setMargin(Insets newMargin)
	{
		if (getMargin() != null && ! getMargin().equals(newMargin))
		{
			super.setMargin(newMargin);
		}
		else if (getMargin() == null)
		{
			super.setMargin(newMargin);
		}
	}
    
    public void setOffset(int offx, int offy, int offwidth, int offheight)
    {
        offset.x = offx;
        offset.y = offy;
        offset.width = offwidth;
        offset.height = offheight;
    }
    
    public void setOffset(Rectangle newOffset)
    {
		if (newOffset == null)
			setOffset(0, 0, 0, 0);
		else
	        setOffset(newOffset.x, newOffset.y, newOffset.width, newOffset.height);
    }

	// Opacity and content area filling are always set together.
	public void setOpaque(boolean newOpaque)
	{
		super.setOpaque(newOpaque);
		super.setContentAreaFilled(newOpaque);
	}

    /** Set the background used while the mouse is over the button.
     */
    public void setRolloverBackground(Color c)
    {
        rolloverBg = c;
		if (enabledBg == null)
			enabledBg = getBackground();
    }

    /** Set the foreground used while the mouse is over the button.
     */
    public void setRolloverForeground(Color c)
    {
        rolloverFg = c;
		if (enabledFg == null)
			enabledFg = getForeground();
    }

	public void setTilingMode(int tileMode)
	{
	}

	public void setTouched(boolean b)
	{
	}

	/** Not supported; only dumps the calling stack.
	 */
	public void setWallpaperImage(Image img)
	{
		Thread.dumpStack();
	}

	/** Reset the widget type (button, label, ...)
     */
    public void setWidgetType(int type)
    {
		widgetType = type;
    }

	/** Copy the options of the cached button into this one.
	 */
	public void updateOptions(AppxControlCache options)
	{
		// Options must come from another MenuButton, or the cast throws ClassCastException.
		MenuButton op = (MenuButton)options;
		setActionCommand(op.getActionCommand());
		setToolTipText(op.getToolTipText());
		// Background and foreground are set before the rollover and disabled colors, so enabledBg
		// and enabledFg already hold the cached colors when those setters check them.
		setBackground(op.getBackground());
		setForeground(op.getForeground());
		setRolloverBackground(op.getRolloverBackground());
		setRolloverForeground(op.getRolloverForeground());
		setDisabledBackground(op.getDisabledBackground());
		setDisabledForeground(op.getDisabledForeground());
		setFont(op.getFont());
		setRolloverEnabled(op.isRolloverEnabled());
		setRolloverIcon(op.getRolloverIcon());
		setDisabledIcon(op.getDisabledIcon());
		setRolloverSelectedIcon(op.getRolloverSelectedIcon());
		setPressedIcon(op.getPressedIcon());
		setSelectedIcon(op.getSelectedIcon());
		setIcon(op.getIcon());
		setText(op.getText());
		setSelected(op.isSelected());
		setBorder(op.getBorder());
		setBorderPainted(op.isBorderPainted());
		setFocusPainted(op.isFocusPainted());
		// setEnabled runs after all colors are set, so it applies the disabled or enabled pair
		// that matches.
		setEnabled(op.isEnabled());
		setContentAreaFilled(op.isOpaque());
		setHorizontalAlignment(op.getHorizontalAlignment());
		setVerticalAlignment(op.getVerticalAlignment());
		setHorizontalTextPosition(op.getHorizontalTextPosition());
		setVerticalTextPosition(op.getVerticalTextPosition());
		setMnemonic(op.getMnemonic());
		setMargin(op.getMargin());
		setOffset(op.getOffset());
		// A rollover state copied from the cached button is cleared so the button does not stay
		// highlighted.
		getModel().setRollover(false);
	}

	public MenuButton()
	{
	    setDefaultCapable(true);
	}
}
