package galveRen.gui.configuration;

/** A window that edits one kind of configuration payload.
 */
public interface ConfigurationEditor {

	/** Opens the window and returns when it is closed.
	 */
	public void open();

	public String getConfigurationFormatName();
}
