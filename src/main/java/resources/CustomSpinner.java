package resources;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/** The spinner that the windows use for numeric fields.
 */
public class CustomSpinner extends Spinner {

	public CustomSpinner(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing is allowed: this class only adds to Spinner.
	}
}
