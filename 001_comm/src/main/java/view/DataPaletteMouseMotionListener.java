package view;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Starts the drag of a field node that DataPaletteMouseListener armed on the press.
 */
public class DataPaletteMouseMotionListener extends MouseMotionAdapter
{
	private final DataPalette dp;

	public DataPaletteMouseMotionListener(DataPalette palette)
	{
		dp = palette;
	}

	public void mouseDragged(MouseEvent e)
	{
		// Only the first drag event after an armed press starts the drag; later motion until the
		// release does nothing.
		if(dp.dragInProgress || dp.jt.getClientProperty(DataPaletteMouseListener.ARMED_FIELD) == null)
			return;
		dp.dragInProgress = true;
		dp.jt.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
