package view;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Text field edited through a mask: '#' takes a digit, 'A' a letter, '?' any character, and every
 * other mask character stands as it is; a leading '>' upper cases what is typed. The text holds
 * the whole mask, with blanks where nothing was typed yet; typing overwrites and steps over the
 * literals. Without a mask it is a plain text field.
 */
public class JMaskedTextField extends JTextField
{
	private String mask;
	private boolean upperCase;
	private final MaskFilter filter = new MaskFilter();

	/**
	 * @param mask the mask, or null for none yet
	 * @param columns the width in columns
	 */
	public JMaskedTextField(String mask, int columns)
	{
		// Starts empty; setMask then fills in the literals.
		super(null, columns);
		if(mask != null)
			setMask(mask);
	}

	/**
	 * Whether position i of the mask takes input.
	 */
	private boolean isSlot(int i)
	{
		char m = mask.charAt(i);
		return(m == '#' || m == 'A' || m == '?');
	}

	/**
	 * A blank fits every input position and clears it.
	 */
	private boolean accepts(int i, char c)
	{
		// A blank is accepted even where '#' or 'A' stands.
		if(c == ' ')
			return(true);
		switch(mask.charAt(i))
		{
			case '#':
				return(Character.isDigit(c));
			case 'A':
				return(Character.isLetter(c));
			// '?' takes anything, and literals never reach this.
			default:
				return(true);
		}
	}

	/**
	 * The typed characters, one per input position of the mask (blank where nothing was typed),
	 * without the literals; the whole text when there is no mask.
	 */
	public String getCleanText()
	{
		String text = super.getText();
		if(mask == null)
			return(text);
		StringBuffer clean = new StringBuffer();
		for(int i = 0; i < mask.length(); i++)
			if(isSlot(i))
				clean.append(i < text.length() ? text.charAt(i) : ' ');
		return(clean.toString());
	}

	/**
	 * The filter goes on every document the field gets while it has a mask.
	 */
	public void setDocument(Document doc)
	{
		super.setDocument(doc);
		if(mask != null && doc instanceof AbstractDocument)
			((AbstractDocument)doc).setDocumentFilter(filter);
	}

	/**
	 * Keeps the typed characters, laid out again in the new mask (so an empty field shows the
	 * literals at once); null removes the mask.
	 */
	public void setMask(String msk)
	{
		// Read under the old mask, before the mask changes.
		String clean = getCleanText();
		if(msk != null && msk.startsWith(">"))
		{
			upperCase = true;
			msk = msk.substring(1);
		}
		else
			upperCase = false;
		mask = msk;
		Document doc = getDocument();
		if(doc instanceof AbstractDocument)
			((AbstractDocument)doc).setDocumentFilter(mask == null ? null : filter);
		if(mask != null)
		{
			// Pads the typed characters to the input positions of the new mask so that every
			// literal shows. A surplus is dropped by the filter.
			int slots = getCleanText().length();
			while(clean.length() < slots)
				clean += " ";
		}
		setText(clean);
	}

	/**
	 * Every change is made on the whole masked text: the replaced range goes blank (literals
	 * stay), then the new characters fill the input positions from its start, each stepping over
	 * literals; a literal in the new text that matches its place is taken as that literal.
	 * Characters the mask refuses, and those past its end, are dropped, with a beep when typed.
	 */
	private class MaskFilter extends DocumentFilter
	{
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
		{
			replace(fb, offset, 0, text, attrs);
		}

		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
		{
			replace(fb, offset, length, "", null);
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			Document doc = fb.getDocument();
			String old = doc.getText(0, doc.getLength());
			char[] buf = new char[mask.length()];
			for(int i = 0; i < buf.length; i++)
				buf[i] = !isSlot(i) ? mask.charAt(i) : (i < old.length() ? old.charAt(i) : ' ');
			for(int i = offset; i < offset + length && i < buf.length; i++)
				if(isSlot(i))
					buf[i] = ' ';
			int pos = offset;
			boolean refused = false;
			for(int k = 0; text != null && k < text.length(); k++)
			{
				char c = text.charAt(k);
				// A character equal to the next literal takes that literal; otherwise literals are
				// stepped over. Into "##-##", "12-34" and "1234" both give "12-34".
				while(pos < buf.length && !isSlot(pos) && c != mask.charAt(pos))
					pos++;
				if(pos >= buf.length)
				{
					refused = true;
					// Nothing past the end of the mask fits; the rest of the text is dropped.
					break;
				}
				if(!isSlot(pos))
					pos++;
				else if(accepts(pos, c))
					buf[pos++] = upperCase ? Character.toUpperCase(c) : c;
				else
					refused = true;
			}
			fb.replace(0, doc.getLength(), new String(buf), attrs);
			// The caret goes after the last placed character; on a removal it stays at offset.
			setCaretPosition(Math.min(text == null || text.length() == 0 ? offset : pos, buf.length));
			// Changes made in code while the field lacks the focus give no beep.
			if(refused && isFocusOwner())
				Toolkit.getDefaultToolkit().beep();
		}
	}
}
