package doc;

/**
 * A local object the engine creates in the client (command 64) and then drives through its public
 * methods (command 65). After creating it, the <b>Document</b> hands it the document and the
 * handle the engine knows it by; on destroy (command 66) it is asked to clean up.
 * @see Document#createLocalObject
 */
public interface AppxExtension
{
	/**
	 * Called once, right after the object is created.
	 * @param doc the document of the client
	 */
	public void setDocument(Document doc);

	/**
	 * @param handle the handle the engine uses for this object, also the one its events carry
	 */
	public void setHandle(int handle);

	/**
	 * Called when the engine destroys the object: remove whatever it put on the screen.
	 */
	public void cleanup();
}
