/*
 * Shows a small frame with a two-row table of the client version and the server process id last
 * recorded through setServerPid. The frame stays hidden until showIt builds the table and makes it
 * visible.
 */
package view;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class AboutDialog extends JFrame
{
	public static final String clientVersion = "4.1.9(d)";
	private String serverPid = "Unknown";

	public AboutDialog()
	{
		this("About APPX");
	}

	public AboutDialog( String title )
	{
		super(title);
		setVisible(false);
	}

	public void setServerPid( String newValue )
	{
		// The value is passed on to AppxMain as well as kept here for the table.
		AppxMain.setServerPid( newValue );
		serverPid = newValue;
	}

	public void showIt()
	{
		String data[][] = new String[2][2];
		String names[] = {"Label","Value"};

		data[0][0] = new String("Client Version");
		data[0][1] = clientVersion;
		data[1][0] = new String("Server Process");
		data[1][1] = serverPid;

		getContentPane().setLayout(new BorderLayout());

		JTable jt = new JTable(data,names);
		jt.setRowSelectionAllowed(false);
		jt.setColumnSelectionAllowed(false);
		jt.setCellSelectionEnabled(false);
		jt.clearSelection();
		JScrollPane js = new JScrollPane(jt);
		getContentPane().add("Center",js);

		setSize(250,150);
		setVisible(true);
	}
}
