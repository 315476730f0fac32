package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The focus manager of the client. Besides the default traversal it moves on from a field that
 * was typed full (the "typeout"), and it carries the AltGr patch over from the manager it replaces.
 */
public class AppxFocusManager extends DefaultFocusManager
{
	public AppxFocusManager()
	{
		// Key event dispatchers belong to one focus manager. A patch registered with the manager
		// being replaced would otherwise stop working.
		if (AltGrPatch.current != null)
			addKeyEventDispatcher(AltGrPatch.current);
		// Not the legacy glue policy DefaultFocusManager sets: in windows made after this manager
		// it recurses without end into an applet (a policy provider) made before it.
		setDefaultFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
	}

	/**
	 * Make an AppxFocusManager the current focus manager, unless one is already.
	 */
	public static void install()
	{
		try
		{
			// A second install, e.g. from a second view, keeps the existing manager and the
			// dispatchers on it.
			if (!(FocusManager.getCurrentManager() instanceof AppxFocusManager))
				FocusManager.setCurrentManager(new AppxFocusManager());
		}
		catch (SecurityException e)
		{
			// A sandboxed applet keeps the default manager; typeout then moves focus the usual way.
			System.err.println("AppxFocusManager.install(): " + e);
		}
	}

	/**
	 * Move the focus to the control after the one that was typed full, in the traversal order of
	 * its focus cycle (the Display). Nothing moves when there is no other control to go to.
	 */
	public void focusNextComponentTypeout(Component c)
	{
		Container root = c.getFocusCycleRootAncestor();
		// A component outside any focus cycle has nowhere to move to.
		if (root == null)
			return;
		FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
		Component next = policy == null ? null : policy.getComponentAfter(root, c);
		// The policy wraps around, so the only focusable control in the cycle gets itself back and
		// keeps the focus.
		if (next != null && next != c)
			next.requestFocusInWindow();
	}
}
