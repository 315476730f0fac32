/*
 * JTextField used for Appx screen cells and as a combo box editor, sized and placed from a
 * character-cell rectangle scaled by the parent Display's character width and height plus a pixel
 * offset. initControl must run before layout, focus or key handling, since it creates the offset,
 * installs the fixed-length document and sets parent. Document callbacks set touched on every
 * edit, and setAppxText clears it after loading text, so touched reports user changes since the
 * last load. Focus and key handlers move borders, selection and the view's cursor. Enter clicks
 * the default button or buffers an action event. setEnabled applies the enabled or disabled color
 * pair recorded by the color setters, and updateOptions copies settings from a cached field.
 */
package view;

import comm.msg.MFld;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.View;

/*!
 <p>Title:      AppxField </p>
 <p>Description: JTextField customized for the Appx GUI application. </p>
 */
public class AppxField extends JTextField implements ComboBoxEditor, AppxControl, AppxControlCache, AppxControlItem, FocusListener, KeyListener,
        DocumentListener
{
   /**
    * Position and size in character cells, not pixels; getLocation and getPreferredSize scale it
    * by the parent's character size.
    */
   Rectangle bounds;
   Display parent;
   /**
    * Set by any document change and cleared only by setAppxText or setTouched.
    */
   private boolean touched = false;
   private boolean upperCase = false;
   /**
    * Caret limit used in character mode to decide when Right moves the cursor past the field.
    */
   private int maxLen;
   private boolean addScanButton = false;
   /**
    * Pixel adjustment added after cell scaling; created in initControl, so setOffset needs
    * initControl to have run first.
    */
   private Rectangle offset;
   private byte[] rawDate;
   private MFld dataModel = null;
   private String dialogTitle = null;
   private Color colorSaveFg = null;
   private Color colorSaveBg = null;
   private boolean resizable = true;
   private Color rolloverFg;
   private Color rolloverBg;
   private Color disabledFg;
   private Color disabledBg;
   /**
    * The enabled pair is recorded by setForeground and setBackground so setEnabled can restore it
    * after applying the disabled pair.
    */
   private Color enabledFg;
   private Color enabledBg;
   private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

   public void addScanButton(boolean add)
   {
      addScanButton = add;
   }

   public void changedUpdate(DocumentEvent evt)
   {
      touched = true;
   }

   /**
    * Rectangle.contains excludes the right and bottom edges, so for bounds (10,2,5,1) only columns
    * 10 through 14 of row 2 match.
    */
   public boolean containsCell(int x, int y)
   {
      if (bounds.contains(new Point(x, y)))
      {
         return true;
      }
      return false;
   }

   public void focusGained(FocusEvent evt)
   {
      // Focus arriving while the view's window is inactive is ignored, leaving borders, selection
      // and currentComponent unchanged.
      if (!parent.getView().isWindowActive())
      {
         return;
      }
      AppxControlUtils.focusGained(parent);
      parent.getView().currentComponent = this;
      // put up the editor border if enabled.
      if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
      {
         setBorder(BorderFactory.createLineBorder(Color.black));
         repaint();
      }
      // otherwise put up the focusTraversable border.
      else if (parent.scrollerContains(bounds.x, bounds.y) && isFocusTraversable())
      {
         setBorder(new ImageEditorBorder());
         repaint();
      }
      // The view cursor moves to the field's first cell only while the screen is not locked.
      if (!parent.screenLocked)
      {
         parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
      }
      int len = getText().length();
      // Caret at the end and then moved to 0 selects all text with the caret at the start;
      // otherwise the selection collapses at the end.
      if (parent.getView().autoSelect)
      {
         setCaretPosition(len);
         moveCaretPosition(0);
      }
      else
      {
         setSelectionStart(len);
         setSelectionEnd(len);
      }
   }

   public void focusLost(FocusEvent evt)
   {
      // Cleared on every focus loss, without the window-active check focusGained makes.
      parent.getView().currentComponent = null;
      // put back the editor border if enabled.
      if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
      {
         setBorder(BorderFactory.createLineBorder(Color.lightGray));
         repaint();
      }
      // put back the plain border of a focusTraversable field.
      else if (parent.scrollerContains(bounds.x, bounds.y) && isFocusTraversable())
      {
         setBorder(BorderFactory.createLineBorder(Color.white));
         repaint();
      }
      // Collapsing the selection at 0 leaves no highlighted text behind when another field takes
      // focus.
      setSelectionStart(0);
      setSelectionEnd(0);
   }

   public String getAppxText()
   {
      return getText();
   }

   public Rectangle getCellBounds()
   {
      return bounds;
   }

   public String getDialogTitle()
   {
      return dialogTitle;
   }

   public Color getDisabledBackground()
   {
      return disabledBg;
   }

   public Color getDisabledForeground()
   {
      return disabledFg;
   }

   /**
    * Return the component that should be added to the tree hierarchy for this UI,
    * typically it's this.
    */
   public Component getEditorComponent()
   {
      return this;
   }

   public MFld getFld()
   {
      return dataModel;
   }

   public Object getItem()
   {
      return getText();
   }

   /**
    * With charWidth 8, charHeight 16, zero offset and bounds at (10,2), the scroller or web-look
    * branch gives (78,35) and the other gives (80,32).
    */
   public Point getLocation()
   {
      Point pt;
      if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      {
         pt = new Point(bounds.x * parent.charWidth() - 2 + offset.x, bounds.y * parent.charHeight() + 3 + offset.y);
      }
      else
      {
         pt = new Point(bounds.x * parent.charWidth() + offset.x, bounds.y * parent.charHeight() + offset.y);
      }
      return pt;
   }

   public Rectangle getOffset()
   {
      return offset;
   }

   /**
    * With charWidth 8, charHeight 16, zero offset and a 5x1 cell size, the scroller or web-look
    * branch gives 43x13 and the other gives 45x16.
    */
   public Dimension getPreferredSize()
   {
      Dimension dim;
      if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      {
         dim = new Dimension(bounds.width * parent.charWidth() + 4 + offset.width - 1,
                 bounds.height * parent.charHeight() - 2 + offset.height - 1);
      }
      else
      {
         dim = new Dimension(bounds.width * parent.charWidth() + 5 + offset.width, bounds.height * parent.charHeight() + offset.
                 height);
      }
      return dim;
   }

   public byte[] getRawDate()
   {
      return rawDate;
   }

   public int getTabable()
   {
      return appxControlItemObj.getTabable(parent);
   }

   /**
    * The document enforces w as the maximum length and the uppercase flag. parent must be set
    * before setFont, which reads the parent's standard font.
    */
   public void initControl(Display disp, int x, int y, int w, int h, boolean ucs)
   {
      setDocument(new FixedLengthPlainDocument(w, ucs, this, disp));
      getDocument().addDocumentListener(this);
      offset = new Rectangle(0, 0, 0, 0);
      upperCase = ucs;
      maxLen = w;
      setResizable(true);
      parent = disp;
      setCellBounds(x, y, w, h);
      setOpaque(true);
      setFont(parent.getStdFont());
      setHorizontalAlignment(JTextField.LEFT);
      disabledBg = (Color) javax.swing.UIManager.get("ComboBox.disabledBackground");
      setTabable(0); // reset default
      if (parent.getView().isWebLook())
      {
         setBorder(BorderFactory.createLineBorder(Color.darkGray));
      }
   }

   public void insertUpdate(DocumentEvent evt)
   {
      touched = true;
   }

   public boolean isFocusTraversable()
   {
      // A disabled field passes false, and an enabled one passes Swing's answer; the item object
      // makes the final decision.
      return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
   }

   public boolean isManagingFocus()
   {
      return false;
   }

   public boolean isResizable()
   {
      return resizable;
   }

   public boolean isTouched()
   {
      return touched;
   }

   public void keyPressed(KeyEvent evt)
   {
      try
      {
         // In character mode (guiEnabled false), Right at the last position or Left at position 0
         // moves the view cursor out of the field and consumes the key. With bounds.x 10 and
         // maxLen 5, Right at caret 5 goes to column 15 and Left at caret 0 goes to column 9.
         if (!parent.getView().guiEnabled && evt.getKeyCode() == KeyEvent.VK_RIGHT)
         {
            if (getCaretPosition() == maxLen)
            {
               parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y, true);
               evt.consume();
            }
         }
         else if (!parent.getView().guiEnabled && evt.getKeyCode() == KeyEvent.VK_LEFT)
         {
            if (getCaretPosition() == 0)
            {
               parent.getView().putCursor((getCellBounds().x + getCaretPosition()) - 1, getCellBounds().y,
                       true);
               evt.consume();
            }
         }
         else
         {
            // Other keys in character mode keep the view cursor on the caret's column before the
            // shared handler runs.
            if (!parent.getView().guiEnabled)
            {
               parent.getView().putCursor(getCellBounds().x + getCaretPosition(), getCellBounds().y);
            }
            if (AppxControlUtils.keyPressed(evt, parent))
            {
               // A plain Right with a selection collapses the selection at its end and is
               // consumed, so the caret does not step one more place.
               if (evt.getKeyCode() == KeyEvent.VK_RIGHT && evt.getModifiers() == 0)
               {
                  if (getSelectedText() != null)
                  {
                     int pos = this.getSelectionEnd();
                     setSelectionStart(pos);
                     setSelectionEnd(pos);
                     evt.consume();
                  }
               }
            }
         }
      }
      catch (Exception ex)
      {
         System.err.println("AppxField.keyPressed() exception=" + ex);
      }
   }

   public void keyReleased(KeyEvent evt)
   {
      AppxControlUtils.keyReleased(evt, parent);
      // Enter clicks the view's default button if one exists, else buffers an action event with
      // this field as source and command "304"; either way the key is consumed.
      if (evt.getKeyCode() == KeyEvent.VK_ENTER)
      {
         JButton jb = parent.getView().getDefaultButton();
         if (jb != null)
         {
            jb.doClick();
         }
         else
         {
            parent.getView().bufferAppxEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "304"));
         }
         evt.consume();
      }
   }

   public void keyTyped(KeyEvent evt)
   {
      AppxControlUtils.keyTyped(evt, parent);
   }

   public void removeUpdate(DocumentEvent evt)
   {
      touched = true;
   }

   public void setAppxText(String text)
   {
      // allow for growable fields
      BasicTextUI bt = (BasicTextUI) getUI();
      // The root view's container is resized to the preferred size before the text changes, so a
      // grown cell fits the new text.
      if (bt != null)
      {
         View vw = bt.getRootView(null);
         if (vw != null)
         {
            Component editor = vw.getContainer();
            if (editor != null)
            {
               editor.setSize(getPreferredSize());
            }
         }
      }
      setText(text);
      // Cleared after setText because setText fires the document callbacks, which set touched.
      touched = false;
   }

   public void setBackground(Color color)
   {
      enabledBg = color;
      super.setBackground(color);
   }

   public void setCellBounds(int x, int y, int width, int height)
   {
      bounds = new Rectangle(x, y, width, height);
   }

   /**
    * Coordinates are relative to the parent's cell origin: parent at (3,4) with x 2 and y 1 gives
    * (5,5). Nothing happens before bounds exists.
    */
   public void setCellLocation(int x, int y)
   {
      if (bounds != null)
      {
         bounds.x = x + parent.getCellBounds().x;
         bounds.y = y + parent.getCellBounds().y;
      }
   }

   public void setCellSize(int width, int height)
   {
      if (bounds != null)
      {
         bounds.width = width;
         bounds.height = height;
      }
   }

   public void setDialogTitle(String title)
   {
      dialogTitle = title;
   }

   public void setDisabledBackground(Color color)
   {
      disabledBg = color;
      // If no enabled color was recorded yet, the current one is kept so re-enabling has a color
      // to restore.
      if (enabledBg == null)
      {
         enabledBg = getBackground();
      }
   }

   public void setDisabledForeground(Color color)
   {
      disabledFg = color;
      if (enabledFg == null)
      {
         enabledFg = getForeground();
      }
   }

   public void setEnabled(boolean enable)
   {
      // Editability always follows enable. Colors go through super so the recorded enabled pair is
      // not overwritten, and a null color leaves the current one in place.
      if (isEnabled() != enable)
      {
         super.setEnabled(enable);
      }
      if (isEditable() != enable)
      {
         super.setEditable(enable); // JTextField
      }
      if (isEnabled())
      {
         if (enabledFg != null)
         {
            super.setForeground(enabledFg);
         }
         if (enabledBg != null)
         {
            super.setBackground(enabledBg);
         }
      }
      else
      {
         if (disabledFg != null)
         {
            super.setForeground(disabledFg);
         }
         if (disabledBg != null)
         {
            super.setBackground(disabledBg);
         }
      }
   }

   public void setFld(MFld fld)
   {
      dataModel = fld;
   }

   public void setFontSize(int size)
   {
   }

   public void setForeground(Color color)
   {
      enabledFg = color;
      super.setForeground(color);
   }

   public void setItem(Object anObject)
   {
      // Null becomes empty text rather than the string "null".
      if (anObject != null)
      {
         setText(anObject.toString());
      }
      else
      {
         setText("");
      }
   }

   public void setMaxLen(int len)
   {
      maxLen = len;
      ((FixedLengthPlainDocument) getDocument()).setMaxLength(len);
   }

   public void setOffset(int x, int y, int width, int height)
   {
      // Mutates the rectangle created in initControl instead of replacing it.
      offset.x = x;
      offset.y = y;
      offset.width = width;
      offset.height = height;
   }

   public void setOffset(Rectangle rect)
   {
      // A null rectangle resets all four offsets to zero.
      if (rect == null)
      {
         setOffset(0, 0, 0, 0);
      }
      else
      {
         setOffset(rect.x, rect.y, rect.width, rect.height);
      }
   }

   public void setRawDate(byte[] raw)
   {
      rawDate = raw;
   }

   public void setResizable(boolean b)
   {
      resizable = b;
   }

   public void setTabable(int tab)
   {
      appxControlItemObj.setTabable(tab);
   }

   public void setTabable(boolean tab)
   {
      appxControlItemObj.setTabable(tab);
   }

   public void setTouched(boolean newTouched)
   {
      touched = newTouched;
   }

   public void setUpperCaseOnly(boolean ucs)
   {
      upperCase = ucs;
      ((FixedLengthPlainDocument) getDocument()).setUpperCaseOnly(ucs);
   }

   public void updateOptions(AppxControlCache options)
   {
      AppxField op = (AppxField) options;
      // Bounds are zeroed first, so layout must place the field again.
      setBounds(0, 0, 0, 0);
      setToolTipText(op.getToolTipText());
      // Background and foreground are copied before the disabled colors, so the enabled pair comes
      // from the cached field and setDisabled* does not overwrite it.
      setBackground(op.getBackground());
      setForeground(op.getForeground());
      setDisabledBackground(op.getDisabledBackground());
      setDisabledForeground(op.getDisabledForeground());
      setFont(op.getFont());
      setText(op.getText());
      setBorder(op.getBorder());
      // setEnabled runs after all colors are copied, so it applies the matching pair.
      setEnabled(op.isEnabled());
      setOpaque(op.isOpaque());
      setHorizontalAlignment(op.getHorizontalAlignment());
      setMargin(op.getMargin());
      setOffset(op.getOffset());
      setResizable(op.isResizable());
      setTabable(op.getTabable());
      // Copied last because setText above fired document callbacks that set touched.
      touched = op.isTouched();
   }

   public AppxField()
   {
      // Only the listeners are attached here; initControl does the rest of the setup.
      addFocusListener(this);
      addKeyListener(this);
   }
}
