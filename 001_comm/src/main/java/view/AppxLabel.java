/*
 * Text or image label placed in a Display's character grid. Cell bounds become pixels through the
 * parent's character size plus an offset. In web look or inside a scroller region a small pixel
 * correction applies, and location and size switch together. A label is prepared either by the
 * Display constructor or by the no-argument constructor followed by initControl. Enabled state,
 * resizability and the touched flag are fixed. Both updateOptions overloads copy the same visual
 * settings from another AppxLabel.
 */
package view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AppxLabel extends JLabel implements AppxControl, AppxControlCache {
    private Rectangle bounds;
    private Rectangle offset;
    private Display parent;
    /**
     * Stored and returned only; nothing in this class acts on it.
     */
    private int tilingMode;

    public void addScanButton(boolean br)
    {
    }

    public boolean containsCell (int x, int y)
    {
        if (bounds.contains(new Point(x, y)))
            return true;

        return false;
    }

    public String getAppxText()
    {
        return getText();
    }

    public Rectangle getCellBounds() {
	return bounds;
    }

    /**
     * Example with cell (5,2), 8 by 16 pixel characters and zero offset: outside web look and any
     * scroller this gives (40,32), otherwise (38,35).
     */
    public Point getLocation() {
	/* The label is accurately positioned in identical modes. */
        if ((!parent.getView().isWebLook()) &&
            (!parent.scrollerContains (bounds.x, bounds.y)))
	{
            return( new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y) );
	}
	/* The label will be offset in different modes. */
	return( new Point ((bounds.x * parent.charWidth()) - 2 + offset.x,
			   (bounds.y * parent.charHeight()) + 3 + offset.y) );
    }

    public Rectangle getOffset()
    {
        return offset;
    }

    /**
     * This condition is the exact negation of the one in getLocation. Example for 10 by 1 cells at
     * 8 by 16 pixels: 84 by 14 in web look or a scroller, 80 by 16 otherwise.
     */
    public Dimension getPreferredSize()
    {
	/* The label is sized differently in web look or inside a scroller. */
        if ((parent.getView().isWebLook()) || parent.scrollerContains (bounds.x, bounds.y))
        {
        return new Dimension((bounds.width * parent.charWidth()) + 4 + offset.width, (bounds.height * parent.charHeight()) - 2 + offset.height);
        }
        else
        {
        return new Dimension((bounds.width * parent.charWidth()) + offset.width, bounds.height * parent.charHeight() + offset.height);
        }
    }

    public int getTilingMode()
    {
        return tilingMode;
    }

    /**
     * Needed after the no-argument constructor, which leaves parent, bounds and offset null. It
     * also resets any earlier offset and tiling mode, and it ignores the touched argument.
     */
    public void initControl(Display disp, int x, int y, int width, int height, boolean touched) {
		parent = disp;
        setCellBounds(x, y, width, height);
		offset = new Rectangle( 0, 0, 0, 0 );
        tilingMode = 0;
	}

	public boolean isResizable() {
		return true;
	}

	public boolean isTouched() {
		return false;
	}

	public AppxLabel(Display disp) {
        super();
        parent = disp;
		offset = new Rectangle( 0, 0, 0, 0 );
	}

    public void setAppxText(String value)
    {
        setText(value);
    }

    public void setCellBounds(int x, int y, int width, int height)
    {
        bounds = new Rectangle(x, y, width, height);
    }

    /**
     * Coordinates are relative to the parent's cell origin, so x 3 in a parent starting at column
     * 10 gives 13. The call is ignored until cell bounds exist.
     */
    public void setCellLocation(int x, int y) {
        if (bounds != null) {
            bounds.x = x + parent.getCellBounds().x;
            bounds.y = y + parent.getCellBounds().y;
        }
    }
    public void setCellSize (int width, int height) {
        if (bounds != null) {
            bounds.width = width;
            bounds.height = height;
        }
    }

    /**
     * Sends the disabled icon to the normal icon, because the label is never disabled.
     */
    public void setDisabledIcon(Icon icon) {
	setIcon(icon);
    }

    public void setEnabled(boolean enabled) {
	/* Labels are never enabled or disabled. */
    }
    /**
     * Scales the requested size by 0.86 and truncates it, so 14 becomes 12. The current family and
     * style are kept.
     */
    public void setFontSize(int size) {
		Font font = getFont();
		setFont(new Font( font.getName(), font.getStyle(), (int) (size * 0.86 ) ) );
	}

    /**
     * Changes the existing offset rectangle in place, so offset must not be null.
     */
    public void setOffset(int x, int y, int width, int height) {
        offset.x = x;
        offset.y = y;
        offset.width = width;
        offset.height = height;
    }

	/**
	 * Copies the fields instead of keeping the caller's rectangle, and null resets every field to
	 * zero.
	 */
	public void setOffset(Rectangle rect) {
		if (rect == null) {
            setOffset( 0, 0, 0, 0 );
		} else {
            setOffset(rect.x, rect.y, rect.width, rect.height);
		}
	}
	public void setResizable(boolean resize) {
		/* This control is always resizable. */
	}

    public void setTilingMode(int tileMode)
    {
        tilingMode = tileMode;
    }

	public void setTouched(boolean touched) {
		/* This control has no touched attribute. */
	}

    public void setWallpaperImage(Image image)
    {
        setIcon(new ImageIcon(image));
    }

    /**
     * Only another AppxLabel is accepted, because of the cast. The disabled icon is set first and
     * the normal icon second, so the source's normal icon wins. The enabled step does nothing
     * because setEnabled is empty.
     */
    public void updateOptions(AppxControlCache options)
    {
        AppxLabel op = (AppxLabel)options;

        setOpaque(op.isOpaque());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setDisabledIcon(op.getDisabledIcon());
        setIcon(op.getIcon());
        setText(op.getText());
        setBorder(op.getBorder());
	setEnabled(op.isEnabled());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setVerticalAlignment(op.getVerticalAlignment());
        setHorizontalTextPosition(op.getHorizontalTextPosition());
        setVerticalTextPosition(op.getVerticalTextPosition());
        setOffset(op.getOffset());
    }

    public void updateOptions(AppxControl options)
    {
        AppxLabel op = (AppxLabel)options;

        setOpaque(op.isOpaque());
        setToolTipText(op.getToolTipText());
        setBackground(op.getBackground());
        setForeground(op.getForeground());
        setFont(op.getFont());
        setDisabledIcon(op.getDisabledIcon());
        setIcon(op.getIcon());
        setText(op.getText());
        setBorder(op.getBorder());
	setEnabled(op.isEnabled());
        setHorizontalAlignment(op.getHorizontalAlignment());
        setVerticalAlignment(op.getVerticalAlignment());
        setHorizontalTextPosition(op.getHorizontalTextPosition());
        setVerticalTextPosition(op.getVerticalTextPosition());
        setOffset(op.getOffset());
    }

    public AppxLabel() {
        super();
    }
}
