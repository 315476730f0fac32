package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class AppxHtmlArea extends JScrollPane implements AppxControl, AppxControlItem, FocusListener {
    private Rectangle bounds;
    private Display parent;
    private int maxSize;
    private JEditorPane text;
    private boolean touched = false;   // True if this object was changed.

    /**
     * Pixel adjustment added after the cell-to-pixel conversion: x and y shift the location, while
     * width and height enlarge the preferred size.
     */
    private Rectangle offset = AppxControlUtils.nullOffset;

    private AppxControlItemObj aco = new AppxControlItemObj();

    public void actionPerformed(ActionEvent evt) {

    }

    public void addScanButton(boolean br)
    {
    }

    public boolean containsCell (int x, int y)
    {
        if (bounds.contains(new Point(x, y)))
            return true;

            return false;
    }

    public void focusGained(FocusEvent e){
	AppxControlUtils.focusGained(parent);
    }

    public void focusLost(FocusEvent e){

    }

    public String getAppxText()
    {
        return getText();
    }

    public java.awt.Rectangle getCellBounds()
    {
        return bounds;
    }

    /**
     * Example: cell column 10 with an 8-pixel character width and offset.x 0 gives x = 80. Bounds
     * must already have been set through setCellBounds.
     */
    public Point getLocation()
    {
        return new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
    }

    public Rectangle getOffset()
    {
        return offset;
    }

    /**
     * Width gets 5 extra pixels, so 40 cells at 8 pixels with no offset give 325.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension((bounds.width * parent.charWidth()) + 5 + offset.width, bounds.height * parent.charHeight() + offset.height);
    }

    public int getTabable()
    {
        return aco.getTabable(parent);
    }

    /**
     * Returns null only before the editor pane exists, and callers see pilcrows where the pane
     * holds line breaks.
     */
    public String getText()
    {
        if (text == null)
            return null;
        // Restore appx NL character
        return text.getText().replace('\n','\u00B6');
    }

    /**
     * Together with the empty requestFocus, this keeps the area out of keyboard focus, while
     * focusGained still reports to the parent Display.
     */
    public boolean isFocusTraversable()
    {
        return false;
    }
    public boolean isTouched() {
        return touched;
    }

    public void keyPressed(KeyEvent evt) {

    }

    public void keyReleased(KeyEvent evt) {

    }

    public void keyTyped(KeyEvent evt) {

    }

    /**
     * Rows come from height and columns from width, so a 40 by 5 area gets maxSize 200 before its
     * cell rectangle is stored.
     */
    public AppxHtmlArea(Display disp, int x, int y, int width, int height)
    {
        this(disp, height, width);
        setCellBounds(x, y, width, height);
    }

    /**
     * Leaves bounds null, so users of this form must call setCellBounds before any position, size
     * or hit test.
     */
    public AppxHtmlArea(Display disp, int rows, int cols)
    {
        text = new JEditorPane("text/html", "");
        text.setEditable(false);
        setViewportView(text);
        setViewportBorder(null);

		    setBorder( UIManager.getBorder("TextField.border") );
	    parent = disp;
	    maxSize = rows * cols;
    }

    public void requestFocus()
    {
        // Do not get the focus
    }

    public void setAppxText(String value)
    {
        setText(value);
    }

    /**
     * The editor pane fills the view, so it takes the color. While the pane is still null during
     * construction, the scroll pane itself is colored.
     */
    public void setBackground(Color color)
    {
        if (text != null)
            text.setBackground(color);
        else
            super.setBackground(color);
    }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }
    public void setCellSize (int w, int h)
    {
        bounds.width = w;
        bounds.height = h;
    }
    public void setFont(Font font)
    {
    }

    public void setFontSize(int size)
    {
    }

    public void setForeground(Color color)
    {
        if (text != null)
            text.setForeground(color);
        else
            super.setForeground(color);
    }

    public void setMaxLen(int max)
    {
        maxSize = max;
    }

    public void setOffset(Rectangle rect)
    {
        offset = rect;
    }

    public void setTabable(int tab)
    {
        aco.setTabable(tab);
    }

    public void setTabable(boolean tab)
    {
        aco.setTabable(tab);
    }

    /**
     * A null value is ignored and keeps the current content.
     */
    public void setText(String txt)
    {
        if (txt != null)
        {
	    if (txt.startsWith("http://"))
            {
    	        try
        	    {
	                // A failed load is only logged to standard error.
	                text.setPage(txt);
        		}
            	catch(Exception r)
            		{
				System.err.println("HTML Exception = "+r);
                	}
           	}
            else
            // Replace the appx NL character with a LineBreak
    			{
    				text.setText(txt.replace('\u00B6','\n'));
			    }

	}
    }
    public void setTouched(boolean newTouched) {
        touched = newTouched;
    }

    /**
     * Only another AppxHtmlArea is accepted, because of the cast. The font step has no effect
     * since setFont is empty. Text moves through getText and setText, so the pilcrow encoding
     * round-trips.
     */
    public void updateOptions(AppxControl options)
    {
        AppxHtmlArea op = (AppxHtmlArea)options;

        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setText(op.getText());
        setBorder(op.getBorder());
	setEnabled(op.isEnabled());
    }
}
