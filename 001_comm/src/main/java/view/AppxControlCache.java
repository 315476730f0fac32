package view;

/**
 * A control that can take its display settings from a cached control of its own kind.
 */
public interface AppxControlCache
{
	/**
	 * Copies the settings of options, which must be of the implementing class.
	 */
	public void updateOptions(AppxControlCache options);
}
