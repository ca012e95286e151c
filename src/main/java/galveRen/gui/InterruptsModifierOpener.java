package galveRen.gui;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/** A window that opens the interrupts modifier: it keeps a table of GPIO lines that the modifier
 * edits.
 */
public interface InterruptsModifierOpener {

	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio);

	public int getGpioCount();

	public int[] getGpioSelectionIndices();

	public HashMap<String, String> getLineValues(int lineIndex);

	public void updateGpioLine(int lineIndex, HashMap<String, String> values);

	public Shell getShell();

	public void setModified();
}
