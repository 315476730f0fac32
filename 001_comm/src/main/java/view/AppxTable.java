/*
 * buildTable has to follow the addAppxColumn calls, because it builds the column model from the
 * columns present at that moment. Its model cuts each cell from the text on request. setText
 * replaces the text and, once the table exists, tells the table to reload. The row count is the
 * cell height minus one, because the constructor widens the bounds up by one row for the header.
 */
package view;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Scroll pane wrapping a read-only table of the screen text under the field, laid out on the
 * character grid; up to 20 columns.
 */
public class AppxTable
	extends JScrollPane {

	Rectangle bounds;
	Display parent;
	int colCount;
	/**
	 * Start offset of each column within a row, in characters; all four col arrays hold 20 entries
	 * and are filled at index colCount.
	 */
	int [] colPos	= null;
	int [] colWidth	= null;
	/**
	 * colSize is how many characters getValueAt takes, while colWidth sets the column's minimum
	 * pixel width; e.g. start 5, stop 12 gives 7 for both.
	 */
	int [] colSize	= null;
	Class [] colClass = null;
	JTable table;
	// The field's rows one after another, bounds.width cells each
	String text = "";
	private boolean touched = false;

	public void actionPerformed(ActionEvent evt) {
		System.err.println("event=" + evt);
	}

	public void addAppxColumn(int start, int stop) {
		// Columns past the twentieth are dropped without notice.
		if (colCount < 20) {
			colClass[colCount] = String.class;
			colPos[colCount] = start;
			colSize[colCount] = stop - start;
			colWidth[colCount] = stop - start;
			++colCount;
		}
	}

	public void buildTable() {
		TableModel dataModel = new AbstractTableModel() {
			public int getColumnCount() { return colCount; }
			// One row fewer than the cell height, because the constructor added that row for the
			// header.
			public int getRowCount() { return bounds.height -1; }
			public Object getValueAt(int row, int column) {
				// The column's cells of this row, within the row
				int end = Math.min(text.length(), (row + 1) * bounds.width);
				int start = Math.min(row * bounds.width + colPos[column], end);
				return text.substring(start, Math.min(start + colSize[column], end)).trim();
			}
			public Class getColumnClass(int column) { return colClass[column]; }
			public boolean isCellEditable(int row, int column) { return false; }
			public void setValueAt(Object value, int row, int column) {}
		};

		TableColumnModel colModel = new DefaultTableColumnModel() {};
		colModel.setColumnSelectionAllowed(false);

		for(int i=0; i<colCount; ++i) {
	    	TableColumn col = new TableColumn(i);
			// The header is AbstractTableModel's default name, spreadsheet-style letters A, B, C.
			col.setHeaderValue(dataModel.getColumnName(i));
			col.setMinWidth(colWidth[i] * parent.charWidth());
			colModel.addColumn(col);
		}

		table = new JTable();
		table.setModel(dataModel);
		table.setColumnModel(colModel);
		// Spreads the pane's pixel height over the data rows after subtracting 1 pixel per row and
		// a further 18; e.g. cell height 6 with 16-pixel characters gives (96 - 5 - 18) / 5 = 14.
		table.setRowHeight(
			(getPreferredSize().height - (bounds.height - 1) - 18) /
			(bounds.height - 1));
		setViewportView(table);
		table.setFont(parent.getStdFont());
	}

	public void focusGained(FocusEvent evt) { }

	public void focusLost(FocusEvent evt) { }

	public Rectangle getCellBounds() { return bounds; }

	public Point getLocation() { return new Point(bounds.x * parent.charWidth() - 2, bounds.y * parent.charHeight() + 2); }

	public Dimension getPreferredSize() {
		return new Dimension(bounds.width * parent.charWidth() + 4, bounds.height * parent.charHeight());
	}

	public String getText() { return text; }

	public boolean isTouched() { return touched; }

	public void keyPressed(KeyEvent evt) { }

	public void keyReleased(KeyEvent evt) { }

	public void keyTyped(KeyEvent evt) { }

	public AppxTable(Display disp, int x, int y, int width, int height) {
		super(	VERTICAL_SCROLLBAR_ALWAYS,
			HORIZONTAL_SCROLLBAR_NEVER);
		parent	  = disp;
		// Adjust for the missing column header
		setCellBounds(x, y - 1, width, height + 1);
		colCount   = 0;
		colClass   = new Class [20];
		colPos	   = new int [20];
		colSize	   = new int [20];
		colWidth   = new int [20];
	}

	public void setCellBounds(int x, int y, int width, int height) { bounds = new Rectangle(x, y, width, height); }

	public void setText(String txt) {
		// Null becomes the empty string so getValueAt can slice it; before buildTable there is no
		// table to notify.
		text = txt == null ? "" : txt;
		if (table != null)
			((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	public void setTouched(boolean newTouched) { touched = newTouched; }
}
