package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
* This class allows a status bar to be constructed for use in a window.
*/
public class JStatusBar
	extends JPanel
{
	/*************************************************************************/
	/***** CONSTANTS *********************************************************/
	/*************************************************************************/
    
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/JStatusBar.java,v 1.11.2.2 2001/11/26 15:33:13 devuser Exp $";

    /** Unbordered pane*/
    public static final int NORMAL = 1;
    /** Pane with border that appears "into" the bar*/
    public static final int IN = 2;
    /** Left-justified pane*/
    public static final int LEFT = 4;
    /** Centered pane*/
    public static final int CENTERED = 8;
    /** Right-justified pane*/
    public static final int RIGHT = 16;

    /*************************************************************************/
    /***** INTERNAL SYMBOLS **************************************************/
    /*************************************************************************/

    // bitmask to identify different border types
    static final int BORDER_MASK = 3;

    // bitmask to identify different alignment types
    static final int ALIGN_MASK = 28;

    /*************************************************************************/
    /***** MEMBERS ***********************************************************/
    /*************************************************************************/

    // pane objects
    Vector vPanes;

    // components to add to
    Vector vComponents;

    // which single pane should be stretchable?
    int stretchIdx = -1;

    // height of the bar
    int barHeight = -1;

    // pane separation width
    int paneSepWidth = 2;

    // gap between panel and bar
    int gap = 3;

    // cell bounds set through setCellBounds
    Point location;
    /**
     * Set only through setCellBounds; while null, getPreferredSize treats it as zero.
     */
    Dimension siz;

    /*************************************************************************/
    /***** METHODS ***********************************************************/
    /*************************************************************************/

    public void addComponent(JComponent component, int width)
    {
    	// make a structure for it
        JStatusPane jsp = new JStatusPane(LEFT, NORMAL, width, component, false);

        // Calls JPanel's add, because this class overrides add(JComponent, int) to do nothing.
        super.add(component, -1);

        // add the pane to the list
        vPanes.addElement(jsp);
    }

    public void addComponent(JComponent component)
    {
    	addComponent(component, -1);
    }

	/**
	 * These add overloads are no-ops, so outside callers can only place components through
	 * addComponent or addPane.
	 */
	public synchronized JComponent add(String name, JComponent comp)
	{
		return comp;
	}

	public synchronized JComponent add(JComponent comp, int pos)
	{
		return comp;
	}

	public JComponent add(JComponent comp)
	{
		return comp;
	}

    /**
	* Add a new pane to the viewer.
    * @param sText The text string to use in the new pane
    * @param style The style of the new pane. Combine justification and
    * border specifiers: CENTERED, RIGHT, LEFT + NORMAL, IN
    * @param textColor The color to use for the text.
    * @param width The width of the pane in pixels
	*/
    public void addPane(String sText, int style, Color textColor, int width)
    {
        JStatusPane jsp = null;
        JFLabel3D l3d = null;
		int border;

        // make a JFLabel3D for it
		int style3d = 0;

		// examine justification specifier
		int align = style & ALIGN_MASK;
		// Any alignment bits other than exactly RIGHT or CENTERED, or a mix of them, fall back to
		// LEFT.
		if(align == RIGHT)
		{
			style3d = JFLabel3D.ALIGN_RIGHT;
		}
		else if(align == CENTERED)
		{
			style3d = JFLabel3D.ALIGN_CENTER;
		}
		else
		{
			style3d = JFLabel3D.ALIGN_LEFT;
			align = LEFT;
		}

		// work with borders
		border = style & BORDER_MASK;
		// Anything other than IN is treated as NORMAL; RIGHT+NORMAL gives a style3d value of 23,
		// CENTERED+IN gives 10.
		if(border == IN)
		{
			style3d += JFLabel3D.BORDER_IN;
		}
		else
		{
			style3d += JFLabel3D.BORDER_NONE;
			border = NORMAL;
		}

		// create appropriately fitted JLabel3D
        l3d = new JFLabel3D(sText, style3d, textColor);
        jsp = new JStatusPane(align, border, width, l3d, true);

		// use font for parent window
        jsp.component.setFont(getFont());

        // add the label
        super.add(l3d, -1);

        // add the pane to the list
        vPanes.addElement(jsp);
    }

    /**
    * Add a new normal pane to the viewer.
    * @param sText The text string to use in the new pane
    */
    public void addPane(String sText, int style, Color textColor)
    {
    	this.addPane(sText, style, textColor, -1);
    }

    /**
    * Add a new pane to the viewer.
    * @param sText The text string to use in the new pane
    * @param style The style of the new pane. Combine justification and
    * border specifiers: CENTERED, RIGHT, LEFT + NORMAL, IN
    */
    public void addPane(String sText, int style)
    {
    	this.addPane(sText, style, Color.black, -1);
    }

	/**
	* Add a separator, even space, to the bar.
	* @param width How wide should the separator be
	*/
	public void addSeparator(int width)
	{
		// An empty, unbordered pane serves as a fixed-width gap.
		this.addPane("", NORMAL, Color.black, width);
	}

    /**
    * Lay out the components in the container.
    */
    public void doLayout()
    {
        // Panes before stretchIdx are placed left to right, panes after it right to left, and the
        // stretch pane takes the gap between. With no stretch pane, all panes are placed in both
        // passes, and the right pass is the one that sticks.
        Dimension dim = getSize();
		Dimension min = null;

        JStatusPane jsp = null;
        int x;
        int s = vPanes.size();

        // divide horizontal space
        int wid = 0, col = 0;
        int y;
        int ht = dim.height;
        int stretchCol = 0;

        // first handle all the panes on the left
        for(x = 0; x < s; x++)
        {
            // fixed or variable width string?
            if(x == stretchIdx)
            {
                // there are no more fixed panes
                break;
			}

			jsp = (JStatusPane)vPanes.elementAt(x);
			min = jsp.component.getMinimumSize();

			// This height adjustment changes only the local copy and doesn't alter the layout.
			if(min.height == 0)
			{
				min.height = ht;
			}
            // no width given: use the minimum width
            if(jsp.width == -1)
            {
                wid = min.width;
            }
            // given width
            else
            {
                wid = jsp.width;
            }

            // lay it out
            jsp.component.setBounds(col, 2, wid, ht-2);

            // move ahead
            col += wid + paneSepWidth;
        }

        // remember this location in case there was a stretchy pane
        stretchCol = col;

        // now lay out all the fixed panes from the right side
        col = dim.width;
        for(y = s-1; y >= 0; y--)
        {
            // what to do for this pane?
            if(y == stretchIdx)
            {
                // there are no fixed panes left
                break;
			}
			jsp = (JStatusPane)vPanes.elementAt(y);
			min = jsp.component.getMinimumSize();

			if(min.height == 0)
			{
				min.height = ht;
			}
            // no width given: use the minimum width
            if(jsp.width == -1)
            {
                wid = min.width;
            }
            // given width
            else
            {
                wid = jsp.width;
            }
            // With a 400-pixel bar and pane widths of 50 and 80 from the right, with a separator
            // of 2, the panes start at x=350 and x=268.
            jsp.component.setBounds(col - wid, 2, wid, ht-2);

            // advance to next pane
            col -= wid + paneSepWidth;
		}

        // is there a stretchy pane that occurs after fixed-size ones?
        if(x == stretchIdx)
        {
        	// find out how wide it is
            jsp = (JStatusPane)vPanes.elementAt(x);
			min = jsp.component.getMinimumSize();

			if(min.height == 0)
			{
				min.height = ht;
			}
            // lay it out
            jsp.component.setBounds(stretchCol, 2, col - stretchCol, ht-2);
        }
	}

	public Point getLocation()
	{
		return location;
	}

    /**
    * Obtain the minimum size that the component thinks it needs.
    * @return A Dimension object
    */
    public Dimension getMinimumSize()
    {
        int x;
        JStatusPane jsp = null;

        // Width is the sum of all pane widths plus one separator between each pair; height is the
        // tallest minimum height plus gap, or barHeight when that is set, plus 2.
        int s = vPanes.size();
        int wid = 0;
        int ht = 0;

        // get total width of all panes
        Dimension min = null;
		for(x = 0; x < s; x++)
        {
        	jsp = (JStatusPane)vPanes.elementAt(x);
            min = jsp.component.getMinimumSize();
			// panes without a given width count their minimum width
            if(jsp.width == -1)
            {
                wid += min.width;
            }
            // the others count their given width
            else
            {
                wid += jsp.width;
            }
            if(min.height > ht)
            {
                ht = min.height;
			}
			// count pane separators
            wid += paneSepWidth;
		}
        // Removes the separator counted after the last pane; with no panes the width comes out as
        // -paneSepWidth.
        wid -= paneSepWidth;

        // use overridden height, if supplied
        if(barHeight == -1)
        {
            ht += gap;
		}
        else
        {
        	ht = barHeight;
		}

        return new Dimension(wid, ht+2);
	}

	/**
	* The preferred size is the larger of the cell bounds size and the
	* minimum size.
	*/
    public Dimension getPreferredSize()
    {
    	Dimension s = siz;
        if(s == null)
    	{
    		s = new Dimension(0, 0);
		}
        Dimension m = getMinimumSize();

        return new Dimension(Math.max(s.width, m.width), Math.max(s.height, m.height));
	}

    /**
    * Create a Status Bar component.
    * @param barHeight The total height by which the bar will be painted.
    * Specify -1 for default computed height.
    */
    public JStatusBar(int barHeight)
    {
        // override specified height
        this.barHeight = barHeight;

        // keep track of panes
        vPanes = new Vector();

        vComponents = new Vector();

        // use our own allocator
        super.setLayout(null);

        setFont(new Font("Helvetica", Font.PLAIN, 11));

        // general background color for unspecified parts
        setBackground(Color.lightGray);
    }

	public synchronized void removePane(int paneIndex)
	{
	    if(paneIndex >= 0 && paneIndex < vPanes.size())
	    {
            JStatusPane jsp = (JStatusPane)vPanes.elementAt(paneIndex);
	    	vPanes.removeElementAt(paneIndex);
            super.remove(jsp.component);
            // Removing the stretch pane turns stretching off; removing an earlier pane moves the
            // stretch index down with its pane. Both before the layout below reads it.
            if(stretchIdx == paneIndex) stretchIdx = -1;
            else if(stretchIdx > paneIndex) stretchIdx--;
	    	invalidate();
	    	validate();
	    	repaint();
	    }
	}
		
	public void setCellBounds(int x, int y, int width, int height)
	{
		location = new Point(x, y);
    	siz = new Dimension(width, height);
	}

	public void setDefaultSeparation(int width)
	{
    	paneSepWidth = width;
    	invalidate();
    	validate();
    	repaint();
	}
		
	/**
	* Sets an image for a particular JStatusPane -- only works for internally-created
    * panes
    * @param index is the pane's index in the JStatusBar's pane vector
    * @param image is the image to set
    */
    public void setImage(int index, Image image)
    {
	// Unlike the setters, this doesn't check the index; an index out of range throws.
	JStatusPane jsp = (JStatusPane)vPanes.elementAt(index);
	
	if(jsp.bInternal)
	{
	    ((JFLabel3D)jsp.component).setImage(image);
	}
    }
	
    public void setLayout(LayoutManager mgr)
    {
    }
    
    /**
    * Sets a pane's backColor.  Only works for panes created by this class.
    * @param paneIndex is the index of the pane to modify
    * @param sColorXXX are the 3-D colors for a pane: background,
    * shadow, highlight
    */
    public synchronized void setPaneBackground(int paneIndex,
					       Color sColor0,
					       Color sColor1,
					       Color sColor2)
    {
	if(paneIndex >= 0 && paneIndex < vPanes.size())
	{
	    JStatusPane jsp = (JStatusPane)vPanes.elementAt(paneIndex);
	    
	    if(jsp.bInternal)
	    {
		((JFLabel3D)jsp.component).setBackground(sColor0);
		((JFLabel3D)jsp.component).setShadowColor(sColor1);
		((JFLabel3D)jsp.component).setHighlightColor(sColor2);
		jsp.repaint();
	    }
	}
    }
    
    /**
    * Sets a pane's font.
    * @param paneIndex is the index of the pane to modify
    * @param f is the font specifier
    */
    public synchronized void setPaneFont(int paneIndex, Font f)
    {
	// An index out of range is ignored quietly.
	if(paneIndex < 0 || paneIndex >= vPanes.size()) return;
	{
	    JStatusPane jsp = (JStatusPane)vPanes.elementAt(paneIndex);
	    
	    jsp.component.setFont(f);
	    
	    invalidate();
	    validate();
	    repaint();
	}
    }
    
    /**
    * Sets a pane's text.  Affects only panes created by this class.  Use this
    * function to set a component's text if a fancy style like a window's
    * colors makes sense.
    * @param paneIndex is the index of the pane to modify
    * @param sText is the text to output in the pane
    * @param fg is the text's new color
    * @param bg is the window background's color
    * @param pct is the proportion of the status bar's pane that the
    * highlighted portion should occupy (0 = no highlight)
    */
    public synchronized void setPaneText(int paneIndex,
						String sText, 
						 Color fg,
						 Color bg,
						 int pct)
    {
        if(paneIndex >= 0 && paneIndex < vPanes.size())
        {
            JStatusPane jsp = (JStatusPane)vPanes.elementAt(paneIndex);
	    
            if(jsp.bInternal)
            {
				((JFLabel3D)jsp.component).setForeground(fg);
				((JFLabel3D)jsp.component).setBaseColor(bg);
                ((JFLabel3D)jsp.component).setTextColor(fg);
                ((JFLabel3D)jsp.component).setSliderPct(pct);
			}
		}
		// The text is applied even to panes not created by this class, but setPaneText(int,
		// String) itself does nothing for them.
		setPaneText(paneIndex, sText);
	}

    /**
    * Sets a pane's text.  Affects only panes created by this class.  Use this
    * function to set a component's text if a fancy style like a window's
    * colors makes sense.
    * @param paneIndex is the index of the pane to modify
    * @param sText is the text to output in the pane
    * @param fg is the text's new color
    * @param bg is the window background's color
    */
    public synchronized void setPaneText(int paneIndex,
    					 String sText,
					 Color fg,
					 Color bg)
    {
    	// use default slider percentage of 0
        this.setPaneText(paneIndex, sText, fg, bg, 0);
	}

    /**
    * Sets a pane's text.  Affects only panes created by this class.
    * @param paneIndex is the index of the pane to modify
    * @param sText is the text to output in the pane
    */
    public synchronized void setPaneText(int paneIndex, String sText)
    {
        if(paneIndex >= 0 && paneIndex < vPanes.size())
        {
        	// visual feedback
        	JStatusPane jsp = (JStatusPane)vPanes.elementAt(paneIndex);

            if(jsp.bInternal)
            {
				((JFLabel3D)jsp.component).setText(sText);
				jsp.repaint();
			}
		}
	}
	
    /**
    * @param paneIndex Index of the pane to stretch. 
	* All others on either side will remain fixed.
    */
    public void setStretchedPane(int paneIndex)
    {
        // point out the panel which to include in stretching
        if((paneIndex > -2) && (paneIndex < vPanes.size()))
        {
            stretchIdx = paneIndex;
		}
	}

    public synchronized void setText(String sText)
    {
    	// Pane 0 must exist and be internal for the text to show up.
    	this.setPaneText(0, sText);
	}
	
    /**
    * Shows and hides an image for the component
    * @param index is the pane's index in this component's vector
    * @param show is true to show an image
    */
    public void showImage(int index, boolean show)
    {
	JStatusPane jsp = (JStatusPane)vPanes.elementAt(index);
	
	if(jsp.bInternal)
	{
	    ((JFLabel3D)jsp.component).showImage(show);
	}
    }

    public JStatusBar()
    {
    	this(-1);
    }
}
