package galveRen.gui.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.gui.BusInfo;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.payloads.BusPayload;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.configurations.EcConfigurationPayload;

import resources.CustomSpinner;

/** The EcConfiguration class shows a GUI that allows editing the embedded control configuration.
 */
public class EcConfiguration implements ConfigurationEditor {

	private EcConfigurationPayload _payload = null;
	private Sensor _sensor = null;

	protected Shell shlEc;
	private Display display;
	private SensorModifier _parent;

	private InformationStore infoStore = null;
	private Combo cmbFormatId;
	private CustomSpinner spnVersion;
	private BusInfo _busInfo;
	private Combo cboInputReporter;
	private Button chkStopInMs;
	private CustomSpinner spnBusInstance;

	GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification() {
		}
	};

	/** The C'tor of the EcConfiguration object.
	 * The C'tor is used in two different scenarios:
	 * 1. Create a new embedded control configuration payload and
	 *    add it to the sensor.
	 * 2. Edit an existing embedded control configuration payload.
	 *
	 * @param parent - The SensorModifier parent.
	 * @param payload - The embedded control configuration payload we are going to edit. If NULL -
	 * 					a new payload is created on save.
	 *
	 * @param sensor - The sensor parent object.
	 */
	public EcConfiguration(SensorModifier parent, EcConfigurationPayload payload, Sensor sensor) {
		_payload = payload;
		_sensor = sensor;
		_parent = parent;
	}

	/** Open the EcConfiguration GUI and keep it open until the user interacts with it.
	 */
	@Override
	public void open() {

		display = Display.getDefault();

		try {
			infoStore = InformationStore.getInstance();
		} catch (Exception e) {
			// This runs before createContents, so no window exists yet and the message gets a
			// shell of its own; returning here means the editor is never shown.
			MessageBox messageBox = new MessageBox(new Shell(display), SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Cannot load file");
			messageBox.setMessage("Cannot load the sensor definitions file - the file is missing or damaged. Aborting.");

			messageBox.open();
			return;
		}

		// createContents must run before fillData, which writes into the widgets it creates, and
		// both before the shell is opened.
		createContents();
		fillData();
		shlEc.open();
		shlEc.layout();
		// This loop blocks until the shell is disposed, so open() returns only after the window
		// has been closed.
		while (!shlEc.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Fill the window data with the data currently stored in the class.
	 */
	public void fillData() {

		int[] allFormatId = EcConfigurationPayload.getAllSupportFormatId();

		for (int i = 0; i < allFormatId.length; i++) {
			cmbFormatId.add(Integer.toString(allFormatId[i]));
			// The combo index matches the array index because items are added in array order; an
			// unlisted format ID leaves nothing selected.
			if (_payload != null && allFormatId[i] == _payload.getFormatID()) {
				cmbFormatId.select(i);
			}
		}

		// A new payload gets the last format ID and version 0 and returns early, so it keeps the
		// default input reporter chosen in createContents and an empty bus section.
		if (_payload == null) {
			cmbFormatId.select(cmbFormatId.getItems().length - 1); //Set format ID to the last one
			spnVersion.setSelection(0);
			return;
		}

		spnVersion.setSelection(_payload.getVersion());
		// The editor starts from a copy of the parent's bus settings; they are copied back to the
		// parent only in saveData.
		_busInfo.copyBusInfo(_parent.getBusInfo());
		if (_payload != null) {
			// This sensor type to index mapping must match saveData and the item order added in
			// createContents; an unmatched type keeps the default selection.
			if(_payload.getSensorType() == EcConfigurationPayload.ON_TABLE_DETECTION_SENSOR_TYPE) {
				cboInputReporter.select(0);
			}
			else if(_payload.getSensorType() == EcConfigurationPayload.PLM_SENSOR_TYPE) {
				cboInputReporter.select(1);
			}
			else if(_payload.getSensorType() == EcConfigurationPayload.DYNAMIC_KEYBOARD_LIGHTING_SENSOR_TYPE) {
				cboInputReporter.select(2);
			}
			else if(_payload.getSensorType() == EcConfigurationPayload.DEVICE_POSTURE_SENSOR_TYPE) {
				cboInputReporter.select(3);
			}
			else if(_payload.getSensorType() == EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE) {
				cboInputReporter.select(4);
			}

			spnBusInstance.setSelection(_payload.getInstanceId());
			
			// The stop flag is only read for format ID 1 and above; updateControlState then
			// enables the box only for format ID 1.
			if (_payload.getFormatID() >= 1) {
				chkStopInMs.setSelection(_payload.getStopInMs() == EcConfigurationPayload.STOP_IN_MS_ENABLE_VALUE);
				updateControlState();
			}
		}

		// Cleared after filling so the values loaded here do not trigger the unsaved changes
		// prompt.
		_properties.setModified(false);
	}

/** Saves the data edited in the GUI into the object once the user pressed the Save button. */
	public void saveData() {
		BusPayload busPayload = null;
		EcConfigurationPayload payload = _payload;

		boolean newConfiguration = false;

		if (payload == null) {
			payload = new EcConfigurationPayload();
			newConfiguration = true;
		}
		try {
			busPayload = _busInfo.busPayloadFromFields();
		}
		catch (Exception e) {
			MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Bus Information");
			// Falls back to the stack trace when the exception has no message; the save is
			// aborted.
			messageBox.setMessage(e.getMessage() != null ? e.getMessage() : "Unknown Error: " + GuiUtils.getStackTraceAsString(e));
			messageBox.open();
			return;
		}

		// Index -1 means no reporter is selected; the save is aborted and the window stays open.
		if (cboInputReporter.getSelectionIndex() == -1) {
			MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Input Reporter");
			messageBox.setMessage("You must select an input reporter.");

			messageBox.open();
			return;
		}
		else if(cboInputReporter.getSelectionIndex() == 0) {
			payload.setSensorType(EcConfigurationPayload.ON_TABLE_DETECTION_SENSOR_TYPE);
		}
		else if(cboInputReporter.getSelectionIndex() == 1) {
			payload.setSensorType(EcConfigurationPayload.PLM_SENSOR_TYPE);
		}
		else if(cboInputReporter.getSelectionIndex() == 2) {
			payload.setSensorType(EcConfigurationPayload.DYNAMIC_KEYBOARD_LIGHTING_SENSOR_TYPE);
		}
		else if(cboInputReporter.getSelectionIndex() == 3) {
			payload.setSensorType(EcConfigurationPayload.DEVICE_POSTURE_SENSOR_TYPE);
		}
		else if(cboInputReporter.getSelectionIndex() == 4) {
			payload.setSensorType(EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE);
		}

		// Set only after both checks have passed, so an aborted save leaves an existing payload as
		// it was. With nothing selected (an unlisted format ID) the payload keeps its format ID.
		if (cmbFormatId.getSelectionIndex() != -1) {
			payload.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		}
		payload.setVersion(spnVersion.getSelection());
		payload.setInstanceId(spnBusInstance.getSelection());

		if (payload.getFormatID() >= 1) {
			if (chkStopInMs.getSelection()) {
				payload.setStopInMs(EcConfigurationPayload.STOP_IN_MS_ENABLE_VALUE);
			} else {
				payload.setStopInMs(EcConfigurationPayload.STOP_IN_MS_DISABLE_VALUE);
			}
		}

		// With a parent, bus settings go back to its BusInfo; without one, the new bus payload
		// replaces the sensor's existing one directly.
		if (_parent != null) {
			_parent.getBusInfo().copyBusInfo(_busInfo);
		} else if (busPayload != null) {
			BusPayload prevPayload = (BusPayload)_sensor.getPayloadByClass(BusPayload.class);
			_sensor.replacePayload(prevPayload, busPayload);
		}

		_payload = payload;
		// A new payload is added to the sensor and parent only once, on its first save, since
		// _payload is no longer null afterwards.
		if (newConfiguration) {
			if (_sensor != null) {
				_sensor.addPayload(_payload);
			}
			if (_parent != null) {
				_parent.addNewConfiguration(_payload);
			}
		}

		// Cleared before closing so shellClosed does not ask about changes that were just saved.
		_properties.setModified(false);
		if (_parent != null) {
			_parent.setModified();
		}
		shlEc.close();
	}

	/** Automatically chooses the combo value based on the selected value in the combo box. */
	public static boolean chooseComboItemByValue(Combo combo) {
		return GuiUtils.chooseComboItemByValue(combo);
	}

	/** Enables the "Stop In MS" check box only for format ID 1, otherwise clears and disables it. */
	public void updateControlState() {
		// With nothing selected (an unlisted format ID) the payload's own format ID is used.
		int formatId = cmbFormatId.getSelectionIndex() == -1 ? _payload.getFormatID() : Integer.valueOf(cmbFormatId.getText());

		if (formatId == 1) {
			chkStopInMs.setEnabled(true);
		} else {
			chkStopInMs.setEnabled(false);
			chkStopInMs.setSelection(false);
		}
	}

	protected void createContents() {
		shlEc = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.MIN);

		shlEc.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent shellEvent) {
				// Any answer other than OK cancels the close and keeps the window open.
				if (_properties.isModified()) {
					MessageBox messageBox = new MessageBox(shlEc, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
					messageBox.setText("Closing The Configuration Window");
					messageBox.setMessage("Some changes will be lost. Are you sure that you want to continue?");
					int response = messageBox.open();
					if (response != SWT.OK) {
						shellEvent.doit = false;
					}
				}
			}
		});
		shlEc.setImage(SWTResourceManager.getImage(EcConfiguration.class, "/resources/Intel.ico"));
		GridLayout gridLayoutshlEc = new GridLayout(2, false);
		gridLayoutshlEc.marginWidth = 10;
		gridLayoutshlEc.marginHeight = 10;
		gridLayoutshlEc.horizontalSpacing = 10;
		gridLayoutshlEc.verticalSpacing = 10;
		shlEc.setLayout(gridLayoutshlEc);
		shlEc.setText("Embedded Control Configuration");

		Group group = GuiUtils.addGroupToComposite("", shlEc, SWT.NONE, SWT.FILL, SWT.TOP, false, false, 2, 1, 2);
		
		// Calibration Format ID and Version
		GuiUtils.addLabelToComposite("Calibration Format ID:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		
		GuiUtils.addLabelToComposite("Calibration Version:", group, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnVersion = GuiUtils.addCustomSpinnerToComposite(
			CalibrationPayload.VERSION_MAX_VALUE, shlEc, group, SWT.BORDER | SWT.FILL, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		cmbFormatId.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent modifyEvent) {
				updateControlState();
			}
		});

		// Bus Type, Bus Instance and Bus Address
		try {
			// Errors while building the bus section are only printed and window creation
			// continues.
			_busInfo = new BusInfo(_properties);
			_busInfo.filterBusTypes(InformationStore.getInstance().getSensorRelevantBusTypes());
			_busInfo.drawBusInfo(shlEc, shlEc);
			_busInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Group grpInputReporter = GuiUtils.addGroupToComposite("", shlEc, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 2);

		GuiUtils.addLabelToComposite("Input Reporter:", grpInputReporter, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cboInputReporter = GuiUtils.addComboToComposite(grpInputReporter, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 1, 1);
	
		GuiUtils.addLabelToComposite("Reporter Instance:", grpInputReporter, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnBusInstance = GuiUtils.addCustomSpinnerToComposite(
				BusPayload.BUS_INSTANCE_FIELD_MAX_VALUE, shlEc, grpInputReporter, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		
		cboInputReporter.add("On Table Detection");
		cboInputReporter.add("PLM");
		cboInputReporter.add("Dynamic Keyboard Lighting");
		cboInputReporter.add("Device Posture");
		cboInputReporter.add("In Bag Detection");
		// This default stays in place for new payloads, since fillData returns before setting the
		// reporter.
		cboInputReporter.select(1);

		Group grpStopInMs = GuiUtils.addGroupToComposite("", shlEc, SWT.NONE, SWT.FILL, SWT.TOP, true, false, 2, 1, 1);
		// Stop In MS
		chkStopInMs = GuiUtils.addButtonToComposite("Stop In MS", "", grpStopInMs, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		Button btnSaveAndClose = new Button(shlEc, SWT.NONE);
		GridData gd_btnSaveAndClose = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_btnSaveAndClose.widthHint = GuiUtils.getButtonWidth(shlEc);
		btnSaveAndClose.setLayoutData(gd_btnSaveAndClose);
		btnSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				saveData();
			}
		});
		btnSaveAndClose.setText("Save and Close");

		Button btnCancel = new Button(shlEc, SWT.NONE);
		GridData gd_btnCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shlEc);
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				shlEc.close();
			}
		});
		btnCancel.setText("Cancel");

		// Sized after all widgets are added, so this must stay after them.
		shlEc.setSize(shlEc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shlEc.setLocation(GuiUtils.getMiddleLocation(shlEc, display));
	}

	@Override
	public String getConfigurationFormatName() {
		return "Embedded Control Configuration";
	}
}
