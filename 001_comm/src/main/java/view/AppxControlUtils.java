package view;

import comm.msg.MKeymap;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

/**
 * What every control does on focus and keys. The key methods return true when the control goes on
 * with the key, false when the key was an option: then it is consumed and, on the press, sent to
 * the engine through the view.
 */
public final class AppxControlUtils
{
	/**
	 * The zero offset controls start with until they get their own; shared, so never written into.
	 */
	public static final Rectangle nullOffset = new Rectangle(0, 0, 0, 0);

	/**
	 * The option of the -optkey key.
	 */
	public static final int OPTION_SPECIAL_KEY = 998;

	/**
	 * Key code of the last press sent as an option, so its typed and released events are consumed
	 * as well; VK_UNDEFINED when the last press was no option.
	 */
	private static int pendingKey = KeyEvent.VK_UNDEFINED;

	private AppxControlUtils()
	{
	}

	/**
	 * While the screen painter is on, the focus goes back to its pane, which takes the keys there.
	 */
	public static void focusGained(Display display)
	{
		if(display != null && display.isIlfEditor())
			display.painter.requestFocusInWindow();
	}

	public static boolean keyPressed(KeyEvent evt, Display display)
	{
		int option = optionFor(evt, display);
		if(option < 0)
		{
			// A non-option press clears the pending key. Typed and released events of this key are
			// then not swallowed because of an earlier option key.
			pendingKey = KeyEvent.VK_UNDEFINED;
			return(true);
		}
		pendingKey = evt.getKeyCode();
		// Consumed before sending, so the control does not also act on a key that became an
		// option.
		evt.consume();
		display.getView().bufferAppxEvent(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, String.valueOf(option)));
		return(false);
	}

	/**
	 * The release of a key sent as an option ends it.
	 */
	public static boolean keyReleased(KeyEvent evt, Display display)
	{
		// The release of any other key passes, e.g. letting go of Shift while the option key is
		// still down.
		if(pendingKey == KeyEvent.VK_UNDEFINED || evt.getKeyCode() != pendingKey)
			return(true);
		pendingKey = KeyEvent.VK_UNDEFINED;
		evt.consume();
		return(false);
	}

	/**
	 * Typed events carry no key code; any that follows the press of an option key is its own.
	 */
	public static boolean keyTyped(KeyEvent evt, Display display)
	{
		if(pendingKey == KeyEvent.VK_UNDEFINED)
			return(true);
		evt.consume();
		return(false);
	}

	/**
	 * The option for a pressed key: the -optkey key gives 998, else the engine's keymaps, the one
	 * with the lowest id first; -1 when none maps it. Enter is left to the controls, which send
	 * 304 (or click the default button) on its release.
	 */
	private static int optionFor(KeyEvent evt, Display display)
	{
		int code = evt.getKeyCode();
		// Enter is never an option here, so the controls can send 304 on its release.
		if(display == null || code == KeyEvent.VK_UNDEFINED || code == KeyEvent.VK_ENTER)
			return(-1);
		CharView view = display.getView();
		// The special key is checked before the keymaps, so it wins over a keymap entry for the
		// same code.
		if(view.optionSpecialKey != null && view.optionSpecialKey.length() > 0 && code == view.optionSpecialKeyId)
			return(OPTION_SPECIAL_KEY);
		Map<Integer, MKeymap> keymap = view.document.keymap;
		if(keymap == null)
			return(-1);
		int option = -1;
		// lowest means nothing until option is set; the option < 0 test covers the first match.
		int lowest = 0;
		// The loop holds the map's lock, so a writer that locks it too cannot change it mid-walk.
		synchronized(keymap)
		{
			for(MKeymap map : keymap.values())
			{
				int opt = map.optionFor(code, evt.getModifiers());
				// A keymap without an id ranks last. With ids 3 and 1 both mapping a key, the
				// option of id 1 is taken; ties keep the first one found.
				int id = map.id == null ? Integer.MAX_VALUE : map.id.intValue();
				if(opt >= 0 && (option < 0 || id < lowest))
				{
					option = opt;
					lowest = id;
				}
			}
		}
		return(option);
	}
}
