/*
 * Draws the small square helper buttons of the SCAN, DATE, COLOR and FILE kinds that sit on a
 * character-cell screen. The button's type fixes its action command at construction, its size and
 * place, and the glyph drawn when no icon is set. Size and place come from the Display's character
 * width and height. They are measured either from the button's own cell or, once setField attaches
 * a control, from just right of that control. Several AppxControl methods here are fixed stubs
 * that report no cell bounds and never report the button as touched.
 */
package view;

import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public final class AppxButton extends JButton implements AppxControl
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxButton.java,v 1.29.2.3 2001/11/26 15:33:10 builder Exp $";
	/**
	 * Button kinds. Any other int gets zero size, location (0,0), no action command and no drawn
	 * glyph.
	 */
	public static final int SCAN = 2, DATE = 4, COLOR = 6, FILE = 8;
	/**
	 * Column and row in character cells, not pixels; getLocation scales them by the Display's
	 * character size.
	 */
	private Point position;
	private int buttonType;
	private Display parent;
	/**
	 * Control the button is attached to; when set, it replaces the cell position as the anchor for
	 * size and location.
	 */
	private AppxControl field;
	private Rectangle offset = AppxControlUtils.nullOffset;

	/**
	 * Stubs: a button has no cell bounds, never reports itself touched and ignores requests to
	 * change either.
	 */
	public void addScanButton(boolean add){}
	public boolean containsCell(int x,int y){return(false);}
	public String getAppxText(){return(getText());}
	public Rectangle getCellBounds(){return(null);}
	/**
	 * Returns the cell position given at construction, which is (0,0) for the two-argument
	 * constructor.
	 */
	public Point getCellLocation(){return(position);}
	public AppxControl getField(){return(field);}

	/**
	 * Example: position (10,2), charWidth 8, charHeight 16, not web look, no field gives (10*8+2,
	 * 2*16+3) = (82,35). With a field at (40,20) whose preferred width is 100, the result is
	 * (141,20).
	 */
	public Point getLocation()
	{
		switch(buttonType)
		{
			case SCAN:
			case DATE:
			case COLOR:
			case FILE:
				if(field==null)
					if(parent.getView().isWebLook())
						return(new Point(position.x*parent.charWidth()+1,position.y*parent.charHeight()+3));
					else
						return(new Point(position.x*parent.charWidth()+2,position.y*parent.charHeight()+3));
				else
					return(new Point(field.getLocation().x+field.getPreferredSize().width+1,field.getLocation().y));
		}
		return(new Point(0,0));
	}

	public Rectangle getOffset(){return(offset);}
	
	/**
	 * Without a field the button is two cells wide plus 2 and one cell high minus 2, e.g. 18x14
	 * for 8x16 cells. With a field it is a square of the field's preferred height, 2 pixels
	 * smaller under the Windows look.
	 */
	public Dimension getPreferredSize()
	{
		switch(buttonType)
		{
			case SCAN:
			case DATE:
			case COLOR:
			case FILE:
				if(field==null)
					return(new Dimension(2*parent.charWidth()+2,1*parent.charHeight()-2));
				else
				{
					if(parent.getView().isWindowsLook())
						return(new Dimension(field.getPreferredSize().height-2,field.getPreferredSize().height-2));
					else
						return(new Dimension(field.getPreferredSize().height,field.getPreferredSize().height));
				}
			default:
				return(new Dimension(0,0));
		}
	}

	public boolean isFocusTraversable(){return(false);}

	/**
	 * True only when a parent exists and reports isIlfEditor.
	 */
	public boolean isManagingFocus()
	{
		if(parent != null && parent.isIlfEditor())
			return(true);
		else
			return(false);
	}

	public boolean isTouched(){return(false);}
			
	/**
	 * disp must be non-null, since its view is read to choose the web-look border and background.
	 */
	public AppxButton(Display disp,int x,int y,int type)
	{
		super();
		setFocusPainted(false);
		parent = disp;
		setOpaque(true);
		buttonType = type;
	                position = new Point(x,y);
		if(parent.getView().isWebLook())
		{
			setBorder(BorderFactory.createLineBorder(Color.darkGray));
			// Under the web look the four helper kinds get a white background and any other type a
			// pale yellow one.
			if(buttonType != SCAN && buttonType != DATE && buttonType != COLOR && buttonType != FILE)
				setBackground(new Color(255,255,204));
			else
				setBackground(Color.white);
		}
		// The action command is the matching option number written as a decimal string; other
		// types leave it unset.
		switch(buttonType)
		{
			case DATE:
				setActionCommand(Integer.toString(CharView.OPT_DATE));
				break;
			case FILE:
				setActionCommand(Integer.toString(CharView.OPT_FILE));
				break;
			case COLOR:
				setActionCommand(Integer.toString(CharView.OPT_COLOR));
				break;
			case SCAN:
				setActionCommand(Integer.toString(Document.SCAN_OPTION));
				break;
		}
	}
	
	public AppxButton(Display disp,int type)
	{
		this(disp,0,0,type);
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// A set icon replaces the drawn glyph entirely.
		if(getIcon()!=null) return;
		if(buttonType==SCAN)
		{
			// The glyph is positioned from the preferred size, not the current size, with start 5
			// pixels up and left of center. For example, an 18x14 preferred size gives center
			// (9,7) and start (4,2).
			Dimension prefSize=getPreferredSize();
			Point center = new Point(prefSize.width/2, prefSize.height/2);
			Point start = new Point(center.x-5, center.y-5);
			if(isEnabled())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			g.drawLine(start.x+0, start.y+3, start.x+0, start.y+9);
			g.drawLine(start.x+1, start.y+2, start.x+1, start.y+3);
			g.drawLine(start.x+2, start.y+0, start.x+2, start.y+9);
			g.drawLine(start.x+3, start.y+0, start.x+3, start.y+9);
			g.drawLine(start.x+5, start.y+4, start.x+5, start.y+6);
			g.drawLine(start.x+6, start.y+0, start.x+6, start.y+9);
			g.drawLine(start.x+7, start.y+0, start.x+7, start.y+9);
			g.drawLine(start.x+8, start.y+2, start.x+8, start.y+9);
			g.drawLine(start.x+9, start.y+3, start.x+9, start.y+9);
			g.drawLine(start.x+4, start.y+4, start.x+5, start.y+4);
			g.drawLine(start.x+1, start.y+6, start.x+5, start.y+6);
			g.drawLine(start.x+1, start.y+9, start.x+2, start.y+9);
		}
		if(buttonType==FILE)
		{
			Dimension prefSize=getPreferredSize();
			// FILE and DATE glyphs center one pixel further right than SCAN and COLOR.
			Point center = new Point(prefSize.width/2+1, prefSize.height/2);
			Point start = new Point(center.x-5, center.y-5);
			g.drawLine(start.x+5, start.y+0, start.x+6, start.y+0);
			g.drawLine(start.x+7, start.y+1, start.x+9, start.y+3);
			g.drawLine(start.x+7, start.y+3, start.x+8, start.y+3);
			g.drawLine(start.x+9, start.y+1, start.x+9, start.y+2);
			g.drawLine(start.x-2, start.y+2, start.x+0, start.y+2);
			g.drawLine(start.x-3, start.y+3, start.x-3, start.y+10);
			g.drawLine(start.x+1, start.y+3, start.x+5, start.y+3);
			g.drawLine(start.x+5, start.y+3, start.x+5, start.y+4);
			g.drawLine(start.x-2, start.y+10, start.x+5, start.y+10);
			g.drawLine(start.x+6, start.y+9, start.x+9, start.y+6);
			g.drawLine(start.x+2, start.y+5, start.x+9, start.y+5);
			// The fill rows are yellow when enabled and light gray when disabled; a black or gray
			// diagonal is then drawn over them.
			if(isEnabled())
				g.setColor(Color.yellow);
			else
				g.setColor(Color.lightGray);
			g.drawLine(start.x-2, start.y+3, start.x+0, start.y+3);
			g.drawLine(start.x-2, start.y+4, start.x+4, start.y+4);
			g.drawLine(start.x-2, start.y+5, start.x+1, start.y+5);
			g.drawLine(start.x-2, start.y+6, start.x+8, start.y+6);
			g.drawLine(start.x-2, start.y+7, start.x+7, start.y+7);
			g.drawLine(start.x-2, start.y+8, start.x+6, start.y+8);
			g.drawLine(start.x-2, start.y+9, start.x+5, start.y+9);

			if(isEnabled())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			g.drawLine(start.x-2, start.y+9, start.x+1, start.y+6);
		}
		if(buttonType==DATE)
		{
			Dimension prefSize=getPreferredSize();
			Point center = new Point(prefSize.width/2+1, prefSize.height/2);
			Point start = new Point(center.x-5, center.y-5);
			if(isEnabled())
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			// Each drawLine here has equal endpoints, so it sets a single pixel. The rows of dots
			// are split by a red line between the first and second rows.
			g.drawLine(start.x-2, start.y+0, start.x-2, start.y+0);
			g.drawLine(start.x+0, start.y+0, start.x+0, start.y+0);
			g.drawLine(start.x+2, start.y+0, start.x+2, start.y+0);
			g.drawLine(start.x+4, start.y+0, start.x+4, start.y+0);
			g.drawLine(start.x+6, start.y+0, start.x+6, start.y+0);
			g.drawLine(start.x+8, start.y+0, start.x+8, start.y+0);
			if(isEnabled())
				g.setColor(Color.red);
			else
				g.setColor(Color.gray);
			g.drawLine(start.x-2, start.y+2, start.x+8, start.y+2);
			if(isEnabled())
				g.setColor(Color.black);
			else
				g.setColor(Color.gray);
			g.drawLine(start.x+0, start.y+4, start.x+0, start.y+4);
			g.drawLine(start.x+2, start.y+4, start.x+2, start.y+4);
			g.drawLine(start.x+4, start.y+4, start.x+4, start.y+4);
			g.drawLine(start.x+6, start.y+4, start.x+6, start.y+4);
			g.drawLine(start.x+8, start.y+4, start.x+8, start.y+4);
			g.drawLine(start.x-2, start.y+6, start.x-2, start.y+6);
			g.drawLine(start.x+0, start.y+6, start.x+0, start.y+6);
			g.drawLine(start.x+2, start.y+6, start.x+2, start.y+6);
			g.drawLine(start.x+4, start.y+6, start.x+4, start.y+6);
			g.drawLine(start.x+6, start.y+6, start.x+6, start.y+6);
			g.drawLine(start.x+8, start.y+6, start.x+8, start.y+6);
			g.drawLine(start.x-2, start.y+8, start.x-2, start.y+8);
			g.drawLine(start.x+0, start.y+8, start.x+0, start.y+8);
			g.drawLine(start.x+2, start.y+8, start.x+2, start.y+8);
			g.drawLine(start.x+4, start.y+8, start.x+4, start.y+8);
			g.drawLine(start.x+6, start.y+8, start.x+6, start.y+8);
			g.drawLine(start.x+8, start.y+8, start.x+8, start.y+8);
			g.drawLine(start.x-2, start.y+10, start.x-2, start.y+10);
			g.drawLine(start.x+0, start.y+10, start.x+0, start.y+10);
			g.drawLine(start.x+2, start.y+10, start.x+2, start.y+10);
			g.drawLine(start.x+4, start.y+10, start.x+4, start.y+10);
			g.drawLine(start.x+6, start.y+10, start.x+6, start.y+10);
		}
		if(buttonType==COLOR)
		{
			Dimension prefSize=getPreferredSize();
			Point center = new Point(prefSize.width/2, prefSize.height/2);
			Point start = new Point(center.x-5, center.y-5);
			g.setColor(Color.gray);
			// A gray frame comes first, then three vertical bars 3 pixels wide and 10 high in red,
			// green and blue, all gray when disabled.
			g.drawRect(start.x-1, start.y-1, 10, 11);
			if(isEnabled())
				g.setColor(Color.red);
			else
				g.setColor(Color.gray);
			g.fillRect(start.x+0, start.y+0, 3, 10);
			if(isEnabled())
				g.setColor(Color.green);
			else
				g.setColor(Color.gray);
			g.fillRect(start.x+3, start.y+0, 3, 10);
			if(isEnabled())
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.fillRect(start.x+6, start.y+0, 3, 10);
		}
	}
	
	/**
	 * The button's label serves as the control's text value in both directions.
	 */
	public void setAppxText(String str){setText(str);}
	public void setCellBounds(int x,int y,int width,int height){}
	/**
	 * An attached field changes the results of later getLocation and getPreferredSize calls.
	 */
	public void setField(AppxControl newField){field = newField;}
	public void setOffset(Rectangle r){offset = r;}
	public void setTouched(boolean newTouched){}
}
