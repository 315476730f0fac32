/*
 * Arrow button for AppxColorBox that paints its own icon in place of the usual triangle, using the
 * box's me field as the image observer.
 */
package view;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

final class AppxColorBoxArrowButton extends BasicArrowButton
{
   private final AppxColorBox box;

   AppxColorBoxArrowButton(AppxColorBox box, int direction)
   {
      super(direction);
      this.box = box;
   }

   public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled)
   {
      // paint the button icon instead of the usual triangle
      getIcon().paintIcon(box.me, g, x / 2, y / 2);
   }
}
