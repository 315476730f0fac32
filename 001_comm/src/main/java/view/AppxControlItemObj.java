package view;

/**
 * Holds the Tab setting of one control for its AppxControlItem methods: DEFAULT leaves the
 * control's own answer, TABABLE and NOT_TABABLE override it.
 */
public class AppxControlItemObj
{
	public static final int DEFAULT = 0;
	public static final int TABABLE = 1;
	public static final int NOT_TABABLE = 2;

	/**
	 * A fresh control stays DEFAULT, so its own focus traversal answer is used.
	 */
	private int tabable = DEFAULT;

	/**
	 * The setting as set; the display of the control has no say in it.
	 */
	public int getTabable(Display display)
	{
		return(tabable);
	}

	/**
	 * @param dflt what the control answers by itself
	 */
	public boolean isFocusTraversable(boolean dflt)
	{
		switch(tabable)
		{
			case TABABLE:
				return(true);
			case NOT_TABABLE:
				return(false);
			default:
				return(dflt);
		}
	}

	/**
	 * Any value other than TABABLE or NOT_TABABLE gives DEFAULT.
	 */
	public void setTabable(int tab)
	{
		// Out-of-range values fall back to DEFAULT, so tabable always holds one of the three
		// constants.
		if(tab == TABABLE || tab == NOT_TABABLE)
			tabable = tab;
		else
			tabable = DEFAULT;
	}

	public void setTabable(boolean tab)
	{
		tabable = tab ? TABABLE : NOT_TABABLE;
	}
}
