/*
 * Handles keys for an ImgEditorPane while it has selected items: Escape or F8 clears them, Delete
 * or F10 deletes them, arrows move them, and Alt combinations run numbered pane actions. Each key
 * release applies the changes, and Enter calls accessServer even when nothing is selected.
 */
package view;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ImgEditorPaneKeyAdapter extends KeyAdapter
{
	private final ImgEditorPane pane;

	ImgEditorPaneKeyAdapter(ImgEditorPane pane)
	{
		this.pane = pane;
	}

    public void keyPressed(KeyEvent e) {
		// are we editing?
		if(pane.selectState.getItemCount() == 0)
			return;

		// F8 or ESC-- clear any editing in process
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE
		|| e.getKeyCode() == KeyEvent.VK_F8)
		{
			pane.selectState.clearAllSelections(pane.getGraphics());
			e.consume();
			return;
		}

		// Move or delete the selected objects
		Point delta = new Point(0, 0);
		// Done before the Alt and arrow handling, so the selection works with the pane's current
		// bounds.
		pane.selectState.setBounds(pane.getBounds());
		if(e.isAltDown())
		{
			switch(e.getKeyCode())
			{
			case KeyEvent.VK_UP:
				pane.performAction(20064,
										null);
				e.consume();
				return;
			case KeyEvent.VK_DOWN:
				pane.performAction(
							20065,
							null);
				e.consume();
				return;
			case KeyEvent.VK_LEFT:
				pane.performAction(20066,
										null);
				e.consume();
				return;
			case KeyEvent.VK_RIGHT:
				pane.performAction(
							20067,
							null);
				e.consume();
				return;
			case KeyEvent.VK_BACK_SLASH:
				pane.performAction(
							20069,
							null);
				e.consume();
				return;
			case KeyEvent.VK_EQUALS:
				pane.performAction(20068,
										null);
				e.consume();
				return;
			}
			// An Alt combination that is not listed returns here without consuming the event or
			// moving anything.
			return;
		}
		switch(e.getKeyCode())
		{
		case KeyEvent.VK_DELETE:
		case KeyEvent.VK_F10:
			pane.performAction(ImgEditorPane.DELETE_ITEM,
									null);
			e.consume();
			return;
		case KeyEvent.VK_UP:
			delta.y = -1;
			e.consume();
			break;
		case KeyEvent.VK_DOWN:
			delta.y = 1;
			e.consume();
			break;
		case KeyEvent.VK_LEFT:
			delta.x = -1;
			e.consume();
			break;
		case KeyEvent.VK_RIGHT:
			delta.x = 1;
			e.consume();
			break;
		}
		// Without Shift a step is one character cell of the parent; with Shift it stays one unit,
		// so with charWidth 8, Right moves by 8 and Shift+Right by 1.
		if(!e.isShiftDown())
		{
			delta.x *= pane.parent.charWidth();
			delta.y *= pane.parent.charHeight();
		}
		if(delta.x != 0 || delta.y != 0)
		{
			pane.selectState.move(delta, pane.getGraphics());
			e.consume();
		}
		// Any other key is consumed too while items are selected.
		e.consume();
    }

    /**
     * Runs after every key release while items are selected, so each press and release of an arrow
     * is applied at once.
     */
    public void keyReleased(KeyEvent e) {
		if(pane.selectState.getItemCount() != 0)
		{
			pane.applyChanges();
			e.consume();
		}
    }

    public void keyTyped(KeyEvent e) {
		if(e.getKeyChar() == '\r' || e.getKeyChar() == '\n')
		{
			// Enter hands the panel's changes to the server
			pane.accessServer(
							304);
			e.consume();
			return;
		}
		// Other typing is swallowed while there are selections
		if(pane.selectState.getItemCount() == 0)
		{
			return;
		}
		e.consume();
    }
}
