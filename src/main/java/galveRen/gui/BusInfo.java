package galveRen.gui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import galveRen.payloads.BusPayload;

import resources.CustomSpinner;

/** The bus settings of a sensor: Bus Type, Bus Instance and Bus Address. The settings are kept
 * whether they are drawn or not; once drawn, they are what the fields show, and an edit of a field
 * marks the window modified.
 */
public class BusInfo {

	private GuiUtils.WindowProperties _properties;
	private ArrayList<String> busTypes = new ArrayList<String>();

	private String busType = "";
	private int busInstance = 0;
	private String busAddress = "";

	private Group grpBusInfo;
	private Combo cmbBusType;
	private CustomSpinner spnBusInstance;
	private Text txtBusAddress;

	public BusInfo(GuiUtils.WindowProperties properties) {
		_properties = properties;
	}

	/** Only the given bus types are offered from now on. */
	public void filterBusTypes(ArrayList<String> types) {
		busTypes = types;
	}

	/** Draws the three fields in a group of the composite.
	 *
	 * @param shell - The window that holds the composite.
	 */
	public void drawBusInfo(Composite composite, Shell shell) {
		grpBusInfo = GuiUtils.addGroupToComposite("Bus Information", composite, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 1, 1, 2);

		GuiUtils.addLabelToComposite("Bus Type:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbBusType = GuiUtils.addComboToComposite(grpBusInfo, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		for (String type : busTypes) {
			cmbBusType.add(type);
		}

		GuiUtils.addLabelToComposite("Bus Instance:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnBusInstance = GuiUtils.addCustomSpinnerToComposite(
				BusPayload.BUS_INSTANCE_FIELD_MAX_VALUE, shell, grpBusInfo, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 1, 1);

		GuiUtils.addLabelToComposite("Bus Address:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		txtBusAddress = new Text(grpBusInfo, SWT.BORDER);
		txtBusAddress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		ModifyListener fieldListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent modifyEvent) {
				busType = cmbBusType.getText();
				busInstance = spnBusInstance.getSelection();
				busAddress = txtBusAddress.getText();
				_properties.setModified(true);
			}
		};
		cmbBusType.addModifyListener(fieldListener);
		spnBusInstance.addModifyListener(fieldListener);
		txtBusAddress.addModifyListener(fieldListener);
	}

	public void setLayoutData(Object layoutData) {
		grpBusInfo.setLayoutData(layoutData);
	}

	/** Copies the settings of source, and shows them where this is drawn. */
	public void copyBusInfo(BusInfo source) {
		if (cmbBusType != null) {
			cmbBusType.setText(source.busType);
			spnBusInstance.setSelection(source.busInstance);
			txtBusAddress.setText(source.busAddress);
		}
		busType = source.busType;
		busInstance = source.busInstance;
		busAddress = source.busAddress;
	}

	/** Takes the settings of a bus payload. */
	void setBusPayload(BusPayload busPayload) {
		busType = busPayload.getBusType();
		busInstance = busPayload.getBusInstance();
		busAddress = String.format("0x%02X", busPayload.getBusAddress());
	}

	/** The bus payload of the settings.
	 *
	 * @throws Exception whose message says what is wrong with the settings.
	 */
	public BusPayload busPayloadFromFields() throws Exception {
		if (busType.isEmpty()) {
			throw new Exception("Please choose a bus type.");
		}
		try {
			return new BusPayload(busType, busInstance, Integer.decode(busAddress.trim()));
		} catch (NumberFormatException e) {
			throw new Exception("The bus address \"" + busAddress + "\" is not a number.");
		}
	}
}
