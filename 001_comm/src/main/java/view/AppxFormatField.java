/*
 * Masked text field for Appx screen cells, whose pixel position and size are computed from cell
 * bounds and the parent Display's character size; the stored offset is not used in these
 * calculations. getText returns the mask's clean text, so every caller in this class sees text
 * without mask characters. Document events set touched, and setAppxText leaves it set by the
 * events its setText fires. setEnabled switches editability and the background color and passes
 * the enabled state to the linked scan button. Focus and key handlers update borders, selection
 * and the view cursor, and Enter goes to the default button.
 */
package view;

import comm.msg.MFld;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*!
 <p>Title:      AppxFormatField </p>
 */
public class AppxFormatField extends JMaskedTextField implements AppxControl, AppxControlItem, ActionListener, FocusListener, KeyListener, DocumentListener
{
   /**
    * Position and size in character cells; getLocation and getPreferredSize scale it.
    */
   Rectangle bounds;
   Display parent;
   private boolean touched = false;
   private boolean upperCase = false;
   /**
    * Caret position at which Right collapses the selection in keyPressed.
    */
   private int maxLen;
   private boolean addScanButton = false;
   private byte[] rawDate;
   private MFld dataModel = null;
   private AppxButton scanButton = null;
   /**
    * Background saved when the field turns read-only, restored when it turns editable again.
    */
   private Color colorSave = null;
   /**
    * Starts as the shared null-offset rectangle; setOffset replaces the reference rather than
    * mutating it.
    */
   private Rectangle offset = AppxControlUtils.nullOffset;
   private AppxControlItemObj appxControlItemObj = new AppxControlItemObj();

   public void actionPerformed(ActionEvent evt)
   {
   }

   public void addScanButton(boolean add)
   {
      addScanButton = add;
   }

   public void changedUpdate(DocumentEvent evt)
   {
      touched = true;
   }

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
      // Unlike AppxField, this runs even if the window is inactive and does not record
      // currentComponent. Exceptions are printed and swallowed.
      try
      {
         AppxControlUtils.focusGained(parent);
         // put up the editor border if enabled.
         if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
         {
            setBorder(BorderFactory.createLineBorder(Color.black));
         }
         if (parent.getView().autoSelect)
         {
            selectAll();
         }
         else
         {
            // The length is that of the clean text, not of the masked display.
            int len = getText().length();
            setSelectionStart(len);
            setSelectionEnd(len);
         }
         if (!parent.screenLocked)
         {
            parent.getView().putCursor(getCellBounds().x, getCellBounds().y);
         }
      }
      catch (Exception ex)
      {
         System.err.println("AppxFormatField.focusGained() exception=" + ex);
      }
   }

   public void focusLost(FocusEvent evt)
   {
      try
      {
         // put back the editor border if enabled.
         if (parent.scrollerContains(bounds.x, bounds.y) && isEnabled())
         {
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
            repaint();
         }
         setSelectionStart(0);
         setSelectionEnd(0);
      }
      catch (Exception ex)
      {
         System.err.println("AppxFormatField.focusLost() exception=" + ex);
      }
   }

   public String getAppxText()
   {
      return getText();
   }

   public Rectangle getCellBounds()
   {
      return bounds;
   }

   public MFld getFld()
   {
      return dataModel;
   }

   public Point getLocation()
   {
      Point pt;
      if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      {
         // With charWidth 8, charHeight 16 and bounds at (10,2), this gives (78,35); the other
         // branch gives (80,32).
         pt = new Point(bounds.x * parent.charWidth() - 2, bounds.y * parent.charHeight() + 3);
      }
      else
      {
         pt = new Point(bounds.x * parent.charWidth(), bounds.y * parent.charHeight());
      }
      return pt;
   }

   public Rectangle getOffset()
   {
      return offset;
   }

   public Dimension getPreferredSize()
   {
      Dimension dim;
      if (parent.getView().isWebLook() || parent.scrollerContains(bounds.x, bounds.y))
      {
         // For a 5x1 cell size at 8x16 pixels this gives 43x13; the other branch gives 45x16.
         dim = new Dimension(bounds.width * parent.charWidth() + 4, bounds.height * parent.charHeight() - 3);
      }
      else
      {
         dim = new Dimension(bounds.width * parent.charWidth() + 5, bounds.height * parent.charHeight());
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
    * Returns the clean text of the masked field.
    * @return String
    */
   @Override
   public String getText()
   {
      // Every caller of getText here, including getAppxText, focusGained and updateOptions, gets
      // this cleaned text.
      return getCleanText();
   }

   public void insertUpdate(DocumentEvent evt)
   {
      touched = true;
   }

   public boolean isFocusTraversable()
   {
      return appxControlItemObj.isFocusTraversable(isEnabled() ? super.isFocusTraversable() : false);
   }

   public boolean isManagingFocus()
   {
      return false;
   }

   public boolean isTouched()
   {
      return touched;
   }

   public void keyPressed(KeyEvent evt)
   {
      // Only when the shared handler returns true does Right at maxLen collapse the selection at
      // maxLen and consume the key.
      if (AppxControlUtils.keyPressed(evt, parent))
      {
         if (evt.getKeyCode() == KeyEvent.VK_RIGHT &&
             getCaretPosition() == maxLen)
         {
            setSelectionStart(maxLen);
            setSelectionEnd(maxLen);
            evt.consume();
         }
      }
   }

   public void keyReleased(KeyEvent evt)
   {
      AppxControlUtils.keyReleased(evt, parent);
      // Enter clicks the default button if present, else buffers an action event with command
      // "304"; either way the key is consumed.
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

   public AppxFormatField(Display disp, int x, int y, int width, int height, boolean ucs)
   {
      // Cell bounds are set after the full setup in the other constructor.
      this(disp, width, ucs);
      setCellBounds(x, y, width, height);
   }

   public AppxFormatField(Display disp, int len, boolean ucs)
   {
      super(null, len);
      // The fixed-length document replaces the one the superclass created, and the listener is
      // added after so it watches the new document. parent must be set before setFont reads its
      // standard font.
      setDocument(new FixedLengthPlainDocument(len, ucs, this, disp));
      getDocument().addDocumentListener(this);
      upperCase = ucs;
      maxLen = len;
      parent = disp;
      setOpaque(true);
      setFont(parent.getStdFont());
      addFocusListener(this);
      addKeyListener(this);
      if (parent.getView().isWebLook())
      {
         setBorder(BorderFactory.createLineBorder(Color.darkGray));
      }
   }

   public void removeUpdate(DocumentEvent evt)
   {
      touched = true;
   }

   public void setAppxText(String text)
   {
      setText(text);
   }

   public void setCellBounds(int x, int y, int width, int height)
   {
      bounds = new Rectangle(x, y, width, height);
   }

   public void setCellSize(int width, int height)
   {
   }

   public void setEnabled(boolean enabled)
   {
      // The background is saved only when the field turns read-only, before the look and feel
      // swaps in its read-only color and before graying, for restoring on re-enable.
      if (!enabled && isEditable())
      {
         colorSave = super.getBackground();
      }
      if (isEditable() != enabled)
      {
         super.setEditable(enabled);
      }
      if (isEditable())
      {
         if (colorSave != null)
         {
            super.setBackground(colorSave);
         }
      }
      else
      {
         super.setBackground(Color.lightGray);
      }
      // The scan button, if one is linked, follows the requested state even though this field
      // stays enabled.
      if (scanButton != null)
      {
         scanButton.setEnabled(enabled);
      }
   }

   public void setFld(MFld fld)
   {
      dataModel = fld;
   }

   public void setFontSize(int size)
   {
   }

   public void setMask(String msk)
   {
      // Fields built uppercase-only get ">" prefixed to the mask before it is passed on.
      if (upperCase)
      {
         msk = new StringBuffer(">").append(msk).toString();
      }
      super.setMask(msk);
   }

   public void setOffset(Rectangle rect)
   {
      offset = rect;
   }

   public void setRawDate(byte[] raw)
   {
      rawDate = raw;
   }

   public void setScanButton(AppxButton b)
   {
      scanButton = b;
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

   public void updateOptions(AppxControl options)
   {
      // Copies only appearance, text and editability; offset, tabable state and touched are not
      // copied, and setEnabled runs after the background so its saved color comes from the cached
      // field.
      AppxFormatField op = (AppxFormatField) options;
      setToolTipText(op.getToolTipText());
      setBackground(op.getBackground());
      setForeground(op.getForeground());
      setFont(op.getFont());
      setText(op.getText());
      setBorder(op.getBorder());
      setEnabled(op.isEnabled());
      setHorizontalAlignment(op.getHorizontalAlignment());
      setMargin(op.getMargin());
   }
}
