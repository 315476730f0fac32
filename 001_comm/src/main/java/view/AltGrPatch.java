package view;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Lets characters typed with AltGr reach the fields as typed characters. Some platforms report
 * AltGr as Ctrl+Alt, so the key press of e.g. AltGr+Q ('@') would be taken for a Ctrl+Alt+Q
 * shortcut (a menu accelerator or a mapped key) and consumed. This dispatcher runs before the
 * focus owner sees the event and drops the Ctrl, Alt and AltGr modifiers from such presses and
 * releases; the KEY_TYPED event that carries the character is left alone.
 */
public class AltGrPatch implements KeyEventDispatcher
{
	/** The patch last created; AppxFocusManager adds it to itself when it is installed. */
	static AltGrPatch current;

	/**
	 * Registers the patch with the current keyboard focus manager, replacing an earlier patch.
	 */
	public AltGrPatch()
	{
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Removing the earlier patch first keeps only one patch registered, so making another one
		// does not add a second dispatcher.
		if (current != null)
			kfm.removeKeyEventDispatcher(current);
		current = this;
		kfm.addKeyEventDispatcher(this);
	}

	/**
	 * True for a press or release with both Ctrl and Alt down (or AltGr) that yields a printable
	 * character.
	 */
	static boolean isAltGrChar(KeyEvent e)
	{
		if (e.getID() != KeyEvent.KEY_PRESSED && e.getID() != KeyEvent.KEY_RELEASED)
			return(false);
		// Ctrl and Alt together count as AltGr because some platforms report AltGr that way.
		boolean altGr = (e.isControlDown() && e.isAltDown()) || e.isAltGraphDown();
		char ch = e.getKeyChar();
		// Without a printable character this is a real Ctrl+Alt shortcut, and it keeps its
		// modifiers.
		return(altGr && ch != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(ch));
	}

	/**
	 * Strips the modifiers of an AltGr character key and lets the event go on; never consumes.
	 */
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if (isAltGrChar(e))
			e.setModifiers(e.getModifiers()
				& ~(InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.ALT_GRAPH_MASK));
		// Returning false lets the manager pass the event on to the focus owner with the modifiers
		// removed.
		return(false);
	}
}
