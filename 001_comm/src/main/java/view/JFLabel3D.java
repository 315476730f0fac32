package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Text pane of a JStatusBar: an optional image, then the text, in a flat or sunken frame. Part of
 * it can be filled as a slider, a percentage of the inner width, on which the colours swap.
 * <p>
 * A style adds an alignment (ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT) and a border (BORDER_IN,
 * BORDER_NONE), as JStatusBar.addPane computes it.
 */
public class JFLabel3D extends JComponent
{
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 10;
	public static final int ALIGN_RIGHT = 20;
	public static final int BORDER_IN = 0;
	public static final int BORDER_NONE = 3;

	/** Pixels between the frame, the image and the text */
	private static final int GAP = 2;

	private String text;
	private final int align;
	private final boolean sunken;
	private Color textColor;
	/** The inside of the frame; the background when null */
	private Color baseColor;
	private Color shadowColor = Color.gray;
	private Color highlightColor = Color.white;
	private Image image;
	private boolean imageShown = true;
	private int sliderPct;

	public JFLabel3D(String text, int style, Color textColor)
	{
		this.text = text == null ? "" : text;
		this.textColor = textColor;
		// Style 21 gives ALIGN_RIGHT with border 1; style 13 gives ALIGN_CENTER with BORDER_NONE.
		// Only a last digit of 0 makes the label sunken.
		align = style - style % 10;
		sunken = style % 10 == BORDER_IN;
		setOpaque(true);
	}

	private int frame()
	{
		// A sunken frame takes one pixel on each side.
		return(sunken ? 1 : 0);
	}

	private Font font()
	{
		Font f = getFont();
		// Falls back to the look and feel's label font while no font is set.
		return(f != null ? f : UIManager.getFont("Label.font"));
	}

	public Dimension getMinimumSize()
	{
		FontMetrics fm = getFontMetrics(font());
		// With no image and a sunken frame, text 50 wide makes 2 * (1 + 2) + 50 = 56.
		int w = 2 * (frame() + GAP) + fm.stringWidth(text);
		int h = fm.getHeight();
		if(image != null && imageShown)
		{
			w += image.getWidth(this) + GAP;
			h = Math.max(h, image.getHeight(this));
		}
		return(new Dimension(w, h + 2 * frame() + 2));
	}

	public Dimension getPreferredSize()
	{
		return(getMinimumSize());
	}

	public String getText()
	{
		return(text);
	}

	protected void paintComponent(Graphics g)
	{
		int w = getWidth(), h = getHeight(), f = frame();
		g.setColor(getBackground());
		// The whole area is cleared first, so the one-pixel frame is in the background colour when
		// there is a base colour.
		g.fillRect(0, 0, w, h);
		if(baseColor != null)
		{
			g.setColor(baseColor);
			g.fillRect(f, f, w - 2 * f, h - 2 * f);
		}
		if(sunken)
		{
			g.setColor(shadowColor);
			g.drawLine(0, 0, w - 1, 0);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(highlightColor);
			g.drawLine(0, h - 1, w - 1, h - 1);
			g.drawLine(w - 1, 0, w - 1, h - 1);
		}
		int x = f + GAP;
		if(image != null && imageShown)
		{
			g.drawImage(image, x, (h - image.getHeight(this)) / 2, this);
			x += image.getWidth(this) + GAP;
		}
		g.setFont(font());
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		if(align == ALIGN_RIGHT)
			x = Math.max(x, w - f - GAP - tw);
		else if(align == ALIGN_CENTER)
			x = Math.max(x, x + (w - f - GAP - x - tw) / 2);
		int y = (h - fm.getHeight()) / 2 + fm.getAscent();
		Color fg = textColor != null ? textColor : getForeground();
		g.setColor(fg);
		g.drawString(text, x, y);
		// Capped at 100 here; setSliderPct keeps it at 0 or more. With w 102, a frame of 1 and
		// 50%, this is 100 * 50 / 100 = 50 px.
		int slider = (w - 2 * f) * Math.min(sliderPct, 100) / 100;
		if(slider > 0)
		{
			// the slider part in the text colour, its text in the colour under the rest
			g.fillRect(f, f, slider, h - 2 * f);
			// Clipped to the slider, so the text is drawn a second time only there. The origin
			// moves by f, so x and y are shifted back by f.
			Graphics sg = g.create(f, f, slider, h - 2 * f);
			sg.setColor(baseColor != null ? baseColor : getBackground());
			sg.drawString(text, x - f, y - f);
			sg.dispose();
		}
	}

	public void setBaseColor(Color color)
	{
		baseColor = color;
		repaint();
	}

	public void setHighlightColor(Color color)
	{
		highlightColor = color;
		repaint();
	}

	public void setImage(Image image)
	{
		this.image = image;
		revalidate();
		repaint();
	}

	public void setShadowColor(Color color)
	{
		shadowColor = color;
		repaint();
	}

	/**
	 * @param pct 0 for no slider, up to 100 for the whole width
	 */
	public void setSliderPct(int pct)
	{
		// A negative value means no slider.
		sliderPct = Math.max(pct, 0);
		repaint();
	}

	public void setText(String text)
	{
		this.text = text == null ? "" : text;
		repaint();
	}

	public void setTextColor(Color color)
	{
		textColor = color;
		repaint();
	}

	public void showImage(boolean show)
	{
		imageShown = show;
		revalidate();
		repaint();
	}
}
