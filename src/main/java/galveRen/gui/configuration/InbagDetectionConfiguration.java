/*
 * Shows a modal SWT dialog for editing an inbag detection configuration payload: format ID,
 * version, hinge angle range, ALS and proximity reporters, and the accuracy mode. open() builds
 * the widgets with createContents, copies the payload into them with fillData, and then runs the
 * event loop until the shell is disposed. OK calls save, which checks the angle range, writes the
 * widget values back into the payload (creating one if none was given), reports to the parent
 * SensorModifier and closes the shell. The GPIO and shell members required by the interfaces do
 * nothing here or return 0 or null.
 */
package galveRen.gui.configuration;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

import galveRen.Sensor;
import galveRen.gui.GuiUtils;
import galveRen.gui.InterruptsModifierOpener;
import galveRen.gui.SensorModifier;
import galveRen.payloads.calibrations.CalibrationPayload;
import galveRen.payloads.configurations.InbagDetectionConfigurationPayload;

import resources.CustomSpinner;

public class InbagDetectionConfiguration implements InterruptsModifierOpener,
		ConfigurationEditor {

	/**
	 * Null until createContents runs, so fillData and save may only be used after open has built
	 * the widgets.
	 */
	protected Shell shell;
	private Display display;

	private SensorModifier parent;

	/**
	 * May be null, which means a new configuration; save then creates one and hands it to the
	 * parent.
	 */
	private InbagDetectionConfigurationPayload payload;

	private Combo cmbFormatId;
	private CustomSpinner spnVersion;
	private CustomSpinner spnStartAngle;
	private CustomSpinner spnEndAngle;
	private CustomSpinner spnAlsDarkThreshold;
	private CustomSpinner spnAlsBrightThreshold;

	private Button chkProximityReporter;
	private Button chkAlsReporter;
	private Button rbtnHighAccuracy;
	private Button rbtnLowLatency;

	/**
	 * Only stores references; no widgets exist until open is called.
	 */
	public InbagDetectionConfiguration(SensorModifier parentWindow,
			InbagDetectionConfigurationPayload sensorPayload,
			Sensor currentSensor) {
		this.parent = parentWindow;
		this.payload = sensorPayload;
	}

	@Override
	public String getConfigurationFormatName() {

		return "Inbag Detection Configuration";
	}

	@Override
	public void open() {
		
		// Must be set before createContents, which uses display to centre the shell.
		display = Display.getDefault();
		createContents();
		// Runs after createContents because it writes into the widgets that createContents
		// creates.
		fillData();
		shell.open();
		shell.layout();
		
		// Blocks the caller until the shell is disposed, either by save or by Cancel or the close
		// box, so open returns only after the dialog is gone.
		while (!shell.isDisposed()) {
			
			if (!display.readAndDispatch()) {
				
				display.sleep();
			}
		}
	}

	public void fillData() {
		
		// Each supported ID is appended in order, so combo index i holds allFormatId[i] only while
		// the combo starts empty; a second call would append duplicates.
		int[] allFormatId = InbagDetectionConfigurationPayload.getAllSupportFormatId();
		
		for (int i = 0; i < allFormatId.length; i++) {
			cmbFormatId.add(Integer.toString(allFormatId[i]));
			// If the payload's format ID is not in the list, nothing is selected, and save then
			// keeps the payload's own ID.
			if (this.payload != null && allFormatId[i] == this.payload.getFormatID()) {
				cmbFormatId.select(i);
			}
		}
		
		// A new configuration selects the last listed ID and version 0; every other widget keeps
		// the default from createContents (start 20, end 350, ALS off, proximity off, High
		// Accuracy).
		if (payload == null) {
			cmbFormatId.select(cmbFormatId.getItems().length - 1);
			spnVersion.setSelection(0);
			return;
		}
				
		spnVersion.setSelection(payload.getVersion());
		spnStartAngle.setSelection(payload.getHingeAngleRangeStart());
		spnEndAngle.setSelection(payload.getHingeAngleRangeEnd());

		// Reporter slot 0 is the ALS reporter and slot 2 the proximity reporter, the same slots
		// save writes; a nonzero sensor type means enabled. setSelection sends no Selection event,
		// so notifyListeners runs the checkbox listener by hand to enable the threshold spinners
		// before their values are set.
		if (payload.getReporter()[0].sensorType != 0) {
			chkAlsReporter.setSelection(true);
			chkAlsReporter.notifyListeners(SWT.Selection, new Event());
			spnAlsDarkThreshold.setSelection(payload.getAlsDarkThreshold());
			spnAlsBrightThreshold.setSelection(payload.getAlsBrightThreshold());
		}

		// The proximity checkbox has no listener, so no event needs to be sent.
		if (payload.getReporter()[2].sensorType != 0) {
			chkProximityReporter.setSelection(true);
		}

		// An accuracy model that matches neither constant leaves High Accuracy selected, as
		// createContents set it.
		if (payload.getInbagAccuracyModel() == InbagDetectionConfigurationPayload.INBAG_HIGH_ACCURACY_MODEL) {
			rbtnLowLatency.setSelection(false);
			rbtnHighAccuracy.setSelection(true);
		} else if (payload.getInbagAccuracyModel() == InbagDetectionConfigurationPayload.INBAG_LOW_LATENCY_MODEL) {
			rbtnHighAccuracy.setSelection(false);
			rbtnLowLatency.setSelection(true);
		}
	}

	/**
	 * Works in a fixed order: validate, create the payload if needed, copy the widgets into it,
	 * notify the parent, close.
	 */
	public void save() {
		boolean newConfiguration = false;
		
		// Equal angles are rejected as well, for example start 20 and end 20. The early return
		// leaves the dialog open and the payload unchanged.
		if(spnStartAngle.getSelection() >= spnEndAngle.getSelection()){
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.ABORT);
			messageBox.setText("Invalid Angle Values");
			messageBox.setMessage("The end angle's value cannot be less than the start angle's value.");
			messageBox.open();
			return;
		}
		
		// Created only after the angle check passes, so a rejected save never produces an empty
		// payload.
		if (payload == null) {
			payload = new InbagDetectionConfigurationPayload();
			newConfiguration = true;
		}

		// With nothing selected (an unlisted format ID) the payload keeps its format ID.
		if (cmbFormatId.getSelectionIndex() != -1) {
			// The combo items come from Integer.toString, so the selected text always parses back
			// to an int.
			payload.setFormatID(Integer.valueOf(cmbFormatId.getText()));
		}
		payload.setVersion(spnVersion.getSelection());
		payload.setHingeAngleRangeStart(spnStartAngle.getSelection());
		payload.setHingeAngleRangeEnd(spnEndAngle.getSelection());

		if (chkAlsReporter.getSelection()) {
			payload.setAlsDarkThreshold(spnAlsDarkThreshold.getSelection());
			payload.setAlsBrightThreshold(spnAlsBrightThreshold.getSelection());
			// Marks slot 0 as an active ALS reporter; the unchecked branch below clears it to 0.
			payload.getReporter()[0].sensorType = InbagDetectionConfigurationPayload.INBAG_ALS_SENSOR_TYPE;
		} else {
			// createContents and the checkbox listener show the same defaults, so a disabled reporter
			// always stores them.
			payload.setAlsDarkThreshold(InbagDetectionConfigurationPayload.INBAG_ALS_DARK_THRESHOLD_DEFAULT);
			payload.setAlsBrightThreshold(InbagDetectionConfigurationPayload.INBAG_ALS_BRIGHT_THRESHOLD_DEFAULT);			
			payload.getReporter()[0].sensorType = 0x0;
		}

		if (chkProximityReporter.getSelection()) {
			// Slot 2 is the proximity reporter, the slot fillData checks.
			payload.getReporter()[2].sensorType = InbagDetectionConfigurationPayload.INBAG_PROXIMITY_SENSOR_TYPE;
		} else {
			payload.getReporter()[2].sensorType = 0x0;
		}

		// The same mapping that fillData reads back.
		if (rbtnHighAccuracy.getSelection()) {
			payload.setInbagAccuracyModel(InbagDetectionConfigurationPayload.INBAG_HIGH_ACCURACY_MODEL);
		} else {
			payload.setInbagAccuracyModel(InbagDetectionConfigurationPayload.INBAG_LOW_LATENCY_MODEL);
		}

		// Only a newly created payload is added to the parent; an existing one was changed in
		// place through the reference given to the constructor, so setModified is enough.
		if (newConfiguration) {
			if (this.parent != null) {
				this.parent.addNewConfiguration(payload);
			}
		}
		
		if (this.parent != null) {
			this.parent.setModified();
		}

		// Closing disposes the shell, which ends the loop in open.
		shell.close();
	}

	protected void createContents() {

		// Application modal, so other windows are blocked while the dialog is open.
		shell = new Shell(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE
				| SWT.MIN);
		shell.setImage(SWTResourceManager
				.getImage(InbagDetectionConfiguration.class,
						"/resources/Intel.ico"));
		shell.setText("Inbag Detection Configuration");
		shell.setLayout(new GridLayout(1, false));

		Group group = GuiUtils.addGroupToComposite("", shell, SWT.SHADOW_ETCHED_IN,
				SWT.FILL, SWT.TOP, false, false, 1, 1, 2);
		Label lblFormatId = GuiUtils.addLabelToComposite(
				"Calibration Format ID:", group, SWT.NONE, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		cmbFormatId = GuiUtils.addComboToComposite(group, SWT.DROP_DOWN | SWT.READ_ONLY, SWT.FILL, SWT.LEFT,
				true, false, 1, 1);
		Label lblVersion = GuiUtils.addLabelToComposite("Calibration Version:",
				group, SWT.NONE, SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		spnVersion = GuiUtils.addCustomSpinnerToComposite(CalibrationPayload.VERSION_MAX_VALUE, shell, group,
				SWT.BORDER | SWT.FILL, SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		cmbFormatId.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent modifyEvent) {
			}
		});

		Group grpOutBagAngle = GuiUtils.addGroupToComposite("Out Bag Angle",
				shell, SWT.NULL, SWT.FILL, SWT.TOP, true, false, 1, 1, 3);
		Label lblStartAngle = GuiUtils.addLabelToComposite("Start Angle",
				grpOutBagAngle, SWT.NONE, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		// The defaults 20 and 350 satisfy save's start-before-end check, so the dialog can be
		// saved unchanged.
		spnStartAngle = GuiUtils.addCustomSpinnerToComposite(360, shell, grpOutBagAngle,
				SWT.BORDER, SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		GuiUtils.addLabelToComposite("degree",
				grpOutBagAngle, SWT.NONE, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		spnStartAngle.setMinimum(0);
		spnStartAngle.setSelection(20);
		
		Label lblEndAngle = GuiUtils.addLabelToComposite("End Angle",
				grpOutBagAngle, SWT.NONE, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		spnEndAngle = GuiUtils.addCustomSpinnerToComposite(360, shell, grpOutBagAngle,
				SWT.BORDER, SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		GuiUtils.addLabelToComposite("degree",
				grpOutBagAngle, SWT.NONE, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		spnEndAngle.setMinimum(0);
		spnEndAngle.setSelection(350);

		Composite cmpAlsReporter = new Composite(shell, SWT.FILL);
		FormLayout cmpAlsReporterLayout = new FormLayout();
		cmpAlsReporter.setLayout(cmpAlsReporterLayout);
		cmpAlsReporter.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, false, false));

		chkAlsReporter = new Button(cmpAlsReporter, SWT.CHECK);
		chkAlsReporter.setText("ALS Reporter");
		FormData frmDataChkAlsReporter = new FormData();
		chkAlsReporter.setLayoutData(frmDataChkAlsReporter);
		frmDataChkAlsReporter.left = new FormAttachment();
		frmDataChkAlsReporter.left.offset = 8;
		// Unchecking resets both thresholds to the payload defaults and disables them; checking
		// only enables them and keeps their current values. fillData relies on this listener to
		// enable the spinners.
		chkAlsReporter.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if (!chkAlsReporter.getSelection()) {
					spnAlsDarkThreshold.setSelection(InbagDetectionConfigurationPayload.INBAG_ALS_DARK_THRESHOLD_DEFAULT);
					spnAlsDarkThreshold.setEnabled(false);
					spnAlsBrightThreshold.setSelection(InbagDetectionConfigurationPayload.INBAG_ALS_BRIGHT_THRESHOLD_DEFAULT);
					spnAlsBrightThreshold.setEnabled(false);
				} else {
					spnAlsDarkThreshold.setEnabled(true);
					spnAlsBrightThreshold.setEnabled(true);
				}
			}
		});

		Group grpAlsReporter = new Group(cmpAlsReporter, SWT.SHADOW_ETCHED_IN);
		FormData grpAlsReporterGroupData = new FormData();
		GridLayout grpAlsReporterGroupLayout = new GridLayout(3, false);
		grpAlsReporterGroupLayout.verticalSpacing = 15;
		grpAlsReporterGroupLayout.horizontalSpacing = 15;
		grpAlsReporter.setLayout(grpAlsReporterGroupLayout);
		grpAlsReporter.setLayoutData(grpAlsReporterGroupData);

		Label lblAlsDarkThreshold = GuiUtils.addLabelToComposite(
				"Dark Threshold", grpAlsReporter, SWT.SHADOW_ETCHED_IN,
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnAlsDarkThreshold = GuiUtils.addCustomSpinnerToComposite(10, shell, grpAlsReporter, SWT.BORDER,
				SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		spnAlsDarkThreshold.setMinimum(0);
		spnAlsDarkThreshold.setSelection(InbagDetectionConfigurationPayload.INBAG_ALS_DARK_THRESHOLD_DEFAULT);
		// Disabled from the start to match the unchecked ALS box.
		spnAlsDarkThreshold.setEnabled(false);
		GuiUtils.addLabelToComposite("Lux",
				grpAlsReporter, SWT.SHADOW_ETCHED_IN, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);

		Label lblAlsBrightThreshold = GuiUtils.addLabelToComposite(
				"Bright Threshold", grpAlsReporter, SWT.SHADOW_ETCHED_IN,
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		spnAlsBrightThreshold = GuiUtils.addCustomSpinnerToComposite(100, shell, grpAlsReporter,
				SWT.BORDER, SWT.LEFT, SWT.CENTER, true,
				true, 1, 1);
		// The bright threshold cannot go below 5, while the dark threshold can go down to 0.
		spnAlsBrightThreshold.setMinimum(5);
		spnAlsBrightThreshold.setSelection(InbagDetectionConfigurationPayload.INBAG_ALS_BRIGHT_THRESHOLD_DEFAULT);
		spnAlsBrightThreshold.setEnabled(false);
		GuiUtils.addLabelToComposite("Lux",
				grpAlsReporter, SWT.SHADOW_ETCHED_IN, SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);

		Group grpProximityReporter = GuiUtils.addGroupToComposite("", shell,
				SWT.NULL, SWT.FILL, SWT.CENTER, true,
				true, 2, 1, 1);
		chkProximityReporter = GuiUtils.addButtonToComposite(
				"Proximity Reporter", "", grpProximityReporter, SWT.CHECK,
				SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		Group grpMode = GuiUtils.addGroupToComposite("", shell, SWT.SHADOW_ETCHED_IN, SWT.FILL,
				SWT.TOP, false, false, 2, 1, 2);
		rbtnHighAccuracy = GuiUtils.addButtonToComposite("High Accuracy", "",
				grpMode, SWT.RADIO, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		rbtnLowLatency = GuiUtils.addButtonToComposite("Low Latency",   "",
				grpMode, SWT.RADIO, SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		// Keeps one radio selected; save maps anything other than High Accuracy to Low Latency.
		rbtnHighAccuracy.setSelection(true);

		Composite cmpsOkCancel = new Composite(shell, SWT.NULL);
		cmpsOkCancel.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		cmpsOkCancel.setLayout(gridLayout);

		Button btnOk = new Button(cmpsOkCancel, SWT.NULL);
		GridData gd_btnOk = new GridData(SWT.RIGHT,
				SWT.CENTER, true, false, 1, 1);
		btnOk.setLayoutData(gd_btnOk);
		// Set after setLayoutData, which still works because the button holds the same GridData
		// object and reads it at layout time.
		gd_btnOk.widthHint = GuiUtils.getButtonWidth(shell);
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				save();
			}
		});

		Button btnCancel = new Button(cmpsOkCancel, SWT.NULL);
		GridData gd_btnCancel = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		btnCancel.setLayoutData(gd_btnCancel);
		gd_btnCancel.widthHint = GuiUtils.getButtonWidth(shell);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				shell.close();
			}
		});

		// Uses one width for labels and inputs so the columns line up; a button width of 80 gives
		// (int) 120.0 = 120.
		final int longSpinnerMinWidth = (int) (GuiUtils.getButtonWidth(shell) * 1.5);
		((GridData) lblFormatId.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) lblVersion.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) lblStartAngle.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) lblEndAngle.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnStartAngle.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnEndAngle.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) lblAlsDarkThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) lblAlsBrightThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnAlsDarkThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnAlsBrightThreshold.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) cmbFormatId.getLayoutData()).widthHint = longSpinnerMinWidth;
		((GridData) spnVersion.getLayoutData()).widthHint = longSpinnerMinWidth;

		// Computed after all width hints are set, so the preferred size includes them.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		shell.setLocation(GuiUtils.getMiddleLocation(shell, display));
	}

	/**
	 * No GPIO table exists in this editor, so the GPIO members do nothing or return 0 or null.
	 */
	@Override
	public void addGpioToTable(String purposeID, String pinNumber, String modelGpio) {
	}

	@Override
	public int getGpioCount() {
		return 0;
	}

	@Override
	public int[] getGpioSelectionIndices() {
		return null;
	}

	@Override
	public HashMap<String, String> getLineValues(int lineIndex) {
		return null;
	}

	@Override
	public void updateGpioLine(int lineIndex, HashMap<String, String> values) {
	}

	/**
	 * Returns null, not the shell field, so callers of this interface method get no shell.
	 */
	@Override
	public Shell getShell() {
		return null;
	}

	/**
	 * Does nothing; save reports changes through the parent's setModified instead.
	 */
	@Override
	public void setModified() {
	}

}
