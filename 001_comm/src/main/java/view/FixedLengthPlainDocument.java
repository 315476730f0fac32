package view;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text model of a field: holds at most maxLen characters, upper cases them when asked, and moves
 * the focus on when typing fills it.
 */
public class FixedLengthPlainDocument extends PlainDocument
{
	private int maxLength;
	private boolean upperCaseOnly;
	private final Component owner;
	/**
	 * Beeps through the view when set; may be null.
	 */
	private final Display display;

	public FixedLengthPlainDocument(int maxLen, boolean ucs, Component owner, Display display)
	{
		maxLength = maxLen;
		upperCaseOnly = ucs;
		this.owner = owner;
		this.display = display;
	}

	/**
	 * Text past the room left is dropped, with a beep when typed. Only typing into the focused
	 * owner moves the focus on, so text set by the program never does.
	 */
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if(str == null || str.length() == 0)
			return;
		// Upper case first, because it can change the length (as "ß" becomes "SS") before room is
		// measured.
		if(upperCaseOnly)
			str = str.toUpperCase();
		// Example: maxLength 5, length 3, pasting "ABCD" inserts "AB" and beeps when typed.
		int room = maxLength - getLength();
		// After setMaxLength shrinks below the current length, text stays but every insert is
		// refused.
		if(room <= 0)
		{
			beep();
			return;
		}
		if(str.length() > room)
		{
			str = str.substring(0, room);
			beep();
		}
		super.insertString(offs, str, a);
		// The focus moves only when this insert makes the text exactly full.
		if(getLength() == maxLength && typing())
		{
			FocusManager fm = FocusManager.getCurrentManager();
			if(fm instanceof AppxFocusManager)
				((AppxFocusManager)fm).focusNextComponentTypeout(owner);
			else
				owner.transferFocus();
		}
	}

	private void beep()
	{
		if(!typing())
			return;
		if(display != null)
			display.getView().beep();
		else
			Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Whether the change comes from a key typed into the focused owner.
	 */
	private boolean typing()
	{
		// getCurrentEvent is null off the event thread, so program changes made there never count
		// as typing.
		return(owner != null && owner.isFocusOwner() && EventQueue.getCurrentEvent() instanceof KeyEvent);
	}

	public void setMaxLength(int len)
	{
		maxLength = len;
	}

	public void setUpperCaseOnly(boolean ucs)
	{
		upperCaseOnly = ucs;
	}
}
