/*
 * Shows a one-row strip of five text items (message, user, database, application and mode), laid
 * out by a GridBagLayout in the constructor and each filled through its own setter. Location and
 * preferred size are not stored but computed from the enclosing Display, so the bar is as wide as
 * it and one character cell tall.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JPanel;

public class StatusBar extends JPanel
{
    public  static final String what_str =
		"@(#)Appx $Header: /src/cvs/appx/Joe/view/StatusBar.java,v 1.7.2.1 2001/11/26 15:33:13 builder Exp $";

	/**
	 * The bar sits at y equal to the Display's height, e.g. a 400-pixel-tall Display gives (0,
	 * 400); the cast throws when the parent is not a Display.
	 */
	public Point getLocation()
	{
		Display parent = (Display)getParent();
		return(new Point(0, parent.getSize().height));
	}

	public Dimension getPreferredSize()
	{
		Display parent = (Display)getParent();
		return(new Dimension(parent.getSize().width, parent.charHeight()));
	}

	public void setApplication(String str)
	{
		appl.setText(str);
	}

	public void setDatabase(String str)
	{
		db.setText(str);
	}

	public void setMessage(String str)
	{
		message.setText(str);
	}

	public void setMode(String str)
	{
		mode.setText(str);
	}
	
	public void setUser(String str)
	{
		user.setText(str);
	}

	public StatusBar()
	{
		setLayout(layout);
		GridBagConstraints cons = new GridBagConstraints();
		cons.weightx = 100.0;
		cons.weighty = 100.0;
		cons.gridx = 0; cons.gridy = 0;
		// One row: the message takes the first cell, and each later item its own cells after it.
		cons.gridwidth = 1;
		cons.gridheight = 1;
		
		cons.fill   = GridBagConstraints.BOTH;
		message = new StatusBarItem();
		layout.setConstraints(message, cons);
		add(message);

		// Reusing cons works because setConstraints stores a copy; only gridx and gridwidth
		// change, so user spans columns 1 to 3 and db starts at 4.
		cons.gridx = 1; cons.gridwidth = 3;
		user = new StatusBarItem();
		layout.setConstraints(user, cons);
		add(user);

		cons.gridx = 4; cons.gridwidth = 3;
		db = new StatusBarItem();
		layout.setConstraints(db, cons);
		add(db);

		cons.gridx = 7; cons.gridwidth = 6;
		appl = new StatusBarItem();
		layout.setConstraints(appl, cons);
		add(appl);

		cons.gridx = 13; cons.gridwidth = 7;
		mode = new StatusBarItem();
		layout.setConstraints(mode, cons);
		add(mode);
	}

	/**
	 * Instance initializers run before the constructor body, so layout is already set when
	 * setLayout uses it.
	 */
	private GridBagLayout layout = new GridBagLayout();

	// Area for displaying messages
	private StatusBarItem message;

	// Certain text labels
	private StatusBarItem user;
	private StatusBarItem appl;
	private StatusBarItem db;
	// Other features of the status bar
	private StatusBarItem mode;
}
