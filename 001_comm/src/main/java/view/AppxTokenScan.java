package view;

import doc.AppxExtension;
import doc.Document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A popup list of scan items placed under a field. The choice is reported to the document as a
 * 1-based index.
 */
public class AppxTokenScan implements AppxExtension, FocusListener, KeyListener
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxTokenScan.java,v 1.10.2.2 2001/11/26 15:33:10 devuser Exp $";

	JList list;
	JScrollPane pane;
	DefaultListModel model;

	Rectangle field;
	Rectangle appxBounds;
	Display parent;
	Document document;
	Vector items;
	int myHandle;
	String originalValue;		  // text on screen that started it all.
	int selectedIndex = -1;		  // item to be initially highlighted.

	protected AppxTokenScan tscan = null;
	/**
	* Add an item to the scan list.
	*
	* @param item string to add to scan list.
	*/
	public void addListItem(String item)
	{
	  // add the item to the list.
	  items.addElement(item);
	  model.addElement(item);

	  // highlight the item matching the text on screen.
	   if (originalValue.equals(item.trim()))
		selectedIndex = model.getSize()-1;
	}

	public void cleanup()
	{
	  // The list is null when showTheList never ran; then only the focus flag is cleared.
	  if (list != null)
	  {
	    list.removeFocusListener(this);
	    pane.setVisible(false);
	    parent.remove(pane);
	  }

	  document.setUserObjectHasFocus(false);
	}

	public void finalize()
	{
	}

	public void focusGained(FocusEvent evt)
	{
	}

	public void focusLost(FocusEvent evt)
	{
	  // The list index plus one is sent, so 0 is sent when nothing is selected.
	  document.fireObjectEvent(myHandle, list.getSelectedIndex()+1);
	}

	public Rectangle getCellBounds()
	{
		return appxBounds;
	}

   /**
	* Get the handle to this object.
	*
	* @return handle attached to this object when scan is called.
	*/
	public int getHandle()
	{
	  return myHandle;
	}

	public Point getLocation()
	{
	   return new Point(
				(appxBounds.x * parent.charWidth()) - 2,
				(appxBounds.y * parent.charHeight()) + 2);
	}

	public Dimension getPreferredSize()
	{
	   Dimension dim = list == null ? new Dimension(0,0) : list.getPreferredSize();
	   // The list is widened to at least the field's pixel width.
	   if (appxBounds.width*parent.charWidth()+2 > dim.width)
		dim.width = appxBounds.width*parent.charWidth()+2;
	   dim.height = parent.charHeight() * appxBounds.height;
	   return dim;
	}

	/**
	* get the selected index.
	*
	* @return the selected index.
	*/
	public int getSelectedIndex()
	{
	  // The value is 1-based, so 0 means no item matched the text on screen.
	  return selectedIndex + 1;
	}

	public boolean isManagingFocus()
	{
	   return true;
	}

	public void itemStateChanged(ItemEvent evt)
	{
	}

	public void keyPressed(KeyEvent evt)
	{
	}

	public void keyReleased(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
	    		document.fireObjectEvent(myHandle, list.getSelectedIndex()+1);
	}

	public void keyTyped(KeyEvent evt)
	{
	}

	/**
	* Set the location of the token scan control in character space
	*
	* @param x,y, w,h - bounds in character space.
	*/
	public void setCellBounds(int x, int y, int width, int height)
	{
	   appxBounds = new Rectangle(x,y,width,height);
	}

	public void setDocument(Document doc)
	{
	  document = doc;
	  Point cursor = document.lookupScanCursor();
	  parent = document.lookupDisplay(cursor);
	  field = document.lookupScanField();

	  if (field != null)
		setCellBounds(field.x, field.y + 1, field.width, 8);

	  originalValue = document.lookupScreenText(field.y + 1, field.x + 1, field.width-2).trim();
	}

	/**
	* Set the handle of the Appx object displayed by the user.
	*
	* @param handle returned from scan to identify AppxObj
	*/
	public void setHandle(int handle)
	{
	  myHandle = handle;
	}

	/**
	* Display the scan list box on the screen.
	*/
	public void showTheList()
	{
	  // The document is told this object holds focus before the list is built and focused.
	  document.setUserObjectHasFocus(this,true);
	  list = new JList(model);
	  list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	  if (selectedIndex != -1)
	    list.setSelectedIndex(selectedIndex);
	  pane = new JScrollPane(list)
	  {
		public boolean isFocusable()
		{
		    return false;
		}
	  };

	  pane.setBorder(BorderFactory.createLineBorder(Color.black));
	  parent.add(pane,0);

	  // The height is one row per item with a minimum of 3, clipped to the parent. For example, 10
	  // items at y=20 in a parent of height 24 give 24-20+1=5 rows.
	  appxBounds.height = items.size();
	  if (appxBounds.height < 3)
	    appxBounds.height = 3;
	  Rectangle parBounds = parent.getCellBounds();
	  if (appxBounds.y + appxBounds.height > parBounds.height)
			appxBounds.height = parBounds.height - appxBounds.y + 1;

	  list.setFixedCellWidth(getPreferredSize().width);
	  list.setVisibleRowCount(appxBounds.height);

	  // a double click picks the item.
	  MouseListener mouseListener = new MouseListener() {

	    public void mouseClicked(MouseEvent e)
	    {
	      if (e.getClickCount() == 2)
	      {
		document.fireObjectEvent(myHandle, list.getSelectedIndex()+1);
	      }
	    }

	    public void mouseEntered(MouseEvent e)
	    {
	    }

	    public void mouseExited(MouseEvent e)
	    {
	    }

	    public void mousePressed(MouseEvent e)
	    {
	    }

	    public void mouseReleased(MouseEvent e)
	    {
	    }
	  };

	  list.addMouseListener(mouseListener);
	  list.addKeyListener(this); // key events may come to here
	  list.addFocusListener(this);  // focus may go to here
	  list.requestFocus();
	  document.setStatusText("");
	  parent.refresh();
	}

	/**
	* Create a token scan control.
	*
	*/
	public AppxTokenScan()
	{
	   tscan = this;
	   model = new DefaultListModel();
	   items = new Vector();
	}
}
