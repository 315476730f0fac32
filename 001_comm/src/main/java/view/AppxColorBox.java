/*
 * Combo box shown as a plain editable text field that keyboard traversal skips and that builds no
 * list items. setAppxUI installs a basic combo UI whose arrow button is an
 * AppxColorBoxArrowButton, and setEnabled recolors the editor text field. The text-field border
 * and editable mode are set in the constructor after the superclass has built the box.
 */
package view;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class AppxColorBox extends AppxComboBox
{
   /**
    * Returning false keeps Tab and Shift-Tab traversal from stopping on this box.
    */
   public boolean isFocusTraversable()
   {
      return false;
   }

   @Override
   public void buildList()
   {
   }

   public AppxColorBox(Display disp, int x, int y, int width, int height, boolean ucs, int pad)
   {
      super(disp, x, y, width, height, ucs, pad);
      me = this;
      // Editable mode makes the editor text field visible, and the text-field border makes the box
      // look like an input field.
      setEditable(true);
      LookAndFeel.installBorder(this, "TextField.border");
   }

   AppxColorBox me;
   Display meDisp = parent;

   public void setAppxUI()
   {
      setUI(new BasicComboBoxUI()
      {
         @Override
         protected JButton createArrowButton()
         {
            return new AppxColorBoxArrowButton(AppxColorBox.this, SwingConstants.SOUTH);
         }
      });
   }

   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      if (!enabled)
      {
         // The cast needs the editor component to be a JTextField; any other editor throws
         // ClassCastException here and in the enabled branch.
         JTextField jtf = (JTextField) getEditor().getEditorComponent();
         {
            jtf.setBackground(Color.lightGray);
            jtf.setForeground(Color.gray);
         }
      }
      else
      {
         JTextField jtf = (JTextField) getEditor().getEditorComponent();
         // Re-enabling takes the look-and-feel text-field colors, not colors saved before
         // disabling.
         jtf.setBackground(UIManager.getColor("TextField.background"));
         jtf.setForeground(UIManager.getColor("TextField.foreground"));
      }
   }
}
