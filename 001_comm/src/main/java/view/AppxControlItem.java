package view;

/**
 * A control whose place in the Tab order can be set apart from its enabled state.
 * @see AppxControlItemObj
 */
public interface AppxControlItem
{
	/**
	 * One of AppxControlItemObj's DEFAULT, TABABLE or NOT_TABABLE.
	 */
	public int getTabable();
	public void setTabable(int tab);
	/**
	 * Gives TABABLE or NOT_TABABLE; only the int form goes back to DEFAULT.
	 */
	public void setTabable(boolean tab);
}
