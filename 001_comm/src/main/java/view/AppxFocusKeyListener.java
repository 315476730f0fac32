/*
 * Key listener for an AppxFocus that buffers an action event with command "304" to the parent's
 * view when Enter is released, then consumes it.
 */
package view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class AppxFocusKeyListener extends KeyAdapter
{
  private final AppxFocus focus;

  AppxFocusKeyListener(AppxFocus focus)
  {
    this.focus = focus;
  }
   
   public void keyReleased(KeyEvent evt)
   {
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {
         // The listener itself is the event source, with id 0.
         focus.parent.getView().bufferAppxEvent(new ActionEvent(this, 0, "304"));
         evt.consume();
      }
   }
}
