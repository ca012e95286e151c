/*
 * These tests drive the in-bag detection editor through its SWT shell. The spinners are, in order,
 * version, hinge range start, hinge range end, ALS dark threshold and ALS bright threshold; check
 * boxes pick the reporters, radio buttons pick the accuracy model, and OK saves. A new
 * configuration is handed to the SensorModifier, while an existing one is changed in place.
 */
package galveRen.gui.configuration;

import static galveRen.SwtTestSupport.button;
import static galveRen.SwtTestSupport.click;
import static galveRen.SwtTestSupport.find;
import static galveRen.SwtTestSupport.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.Test;

import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.SensorModifier;
import galveRen.payloads.configurations.EcConfigurationPayload;
import galveRen.payloads.configurations.InbagDetectionConfigurationPayload;

import resources.CustomSpinner;

class InbagDetectionConfigurationTest {

	private Sensor sensor = new Sensor(new Luid(EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE, 0));
	/**
	 * Field initializers run in order, so the modifier wraps the sensor created on the line above.
	 */
	private SensorModifier sensorModifier = new SensorModifier(sensor);

	@Test
	void newConfigurationIsSavedAndHandedToTheSensorModifier() throws Throwable {
		InbagDetectionConfiguration editor = new InbagDetectionConfiguration(sensorModifier, null, sensor);
		whenOpen(editor::open, shell -> {
			// The shell is expected to carry a window icon.
			assertNotNull(shell.getImage());
			ArrayList<CustomSpinner> spinners = find(shell, CustomSpinner.class);
			spinners.get(0).setSelection(3);
			spinners.get(1).setSelection(30);
			spinners.get(2).setSelection(300);
			// Ticking ALS Reporter enables spinner 3, the ALS dark threshold.
			click(button(shell, "ALS Reporter"));
			assertTrue(spinners.get(3).getEnabled());
			spinners.get(3).setSelection(6);
			spinners.get(4).setSelection(50);
			click(button(shell, "Proximity Reporter"));
			// High Accuracy is cleared by hand, because setting a radio button from code does not
			// clear the others in its group.
			button(shell, "High Accuracy").setSelection(false);
			click(button(shell, "Low Latency"));
			click(button(shell, "OK"));
			assertTrue(shell.isDisposed());
		});

		// The new payload is the only entry in the modifier's new configurations.
		InbagDetectionConfigurationPayload payload = (InbagDetectionConfigurationPayload)sensorModifier.getNewConfigurations().get(0);
		assertEquals(3, payload.getVersion());
		assertEquals(30, payload.getHingeAngleRangeStart());
		assertEquals(300, payload.getHingeAngleRangeEnd());
		assertEquals(6, payload.getAlsDarkThreshold());
		assertEquals(50, payload.getAlsBrightThreshold());
		// The ALS reporter is stored in reporter slot 0 and the proximity reporter in slot 2.
		assertEquals(InbagDetectionConfigurationPayload.INBAG_ALS_SENSOR_TYPE, payload.getReporter()[0].sensorType);
		assertEquals(InbagDetectionConfigurationPayload.INBAG_PROXIMITY_SENSOR_TYPE, payload.getReporter()[2].sensorType);
		assertEquals(InbagDetectionConfigurationPayload.INBAG_LOW_LATENCY_MODEL, payload.getInbagAccuracyModel());
		assertTrue(sensorModifier.isModified());
	}

	@Test
	void existingConfigurationIsShownAndSavedInPlace() throws Throwable {
		InbagDetectionConfigurationPayload payload = new InbagDetectionConfigurationPayload();
		payload.setFormatID(1);
		payload.setVersion(4);
		payload.setHingeAngleRangeStart(10);
		payload.setHingeAngleRangeEnd(200);
		payload.setAlsDarkThreshold(7);
		payload.setAlsBrightThreshold(90);
		payload.getReporter()[0].sensorType = InbagDetectionConfigurationPayload.INBAG_ALS_SENSOR_TYPE;
		payload.setInbagAccuracyModel(InbagDetectionConfigurationPayload.INBAG_LOW_LATENCY_MODEL);

		InbagDetectionConfiguration editor = new InbagDetectionConfiguration(sensorModifier, payload, sensor);
		whenOpen(editor::open, shell -> {
			ArrayList<CustomSpinner> spinners = find(shell, CustomSpinner.class);
			// The expected values follow the spinner order and match the setters above.
			int[] shown = { 4, 10, 200, 7, 90 };
			for (int i = 0; i < shown.length; ++i) {
				assertEquals(shown[i], spinners.get(i).getSelection());
			}
			assertTrue(button(shell, "ALS Reporter").getSelection());
			assertTrue(spinners.get(3).getEnabled());
			assertFalse(button(shell, "Proximity Reporter").getSelection());
			assertTrue(button(shell, "Low Latency").getSelection());
			assertFalse(button(shell, "High Accuracy").getSelection());

			// Unticking ALS Reporter disables the dark threshold spinner. On save it clears
			// reporter slot 0 to sensor type 0 and puts the dark threshold back to its default.
			click(button(shell, "ALS Reporter"));
			assertFalse(spinners.get(3).getEnabled());
			spinners.get(2).setSelection(250);
			// The first entry of the format combo is saved as format id 2.
			find(shell, Combo.class).get(0).select(0);
			click(button(shell, "OK"));
		});

		assertEquals(2, payload.getFormatID());
		assertEquals(250, payload.getHingeAngleRangeEnd());
		assertEquals(0, payload.getReporter()[0].sensorType);
		assertEquals(InbagDetectionConfigurationPayload.INBAG_ALS_DARK_THRESHOLD_DEFAULT, payload.getAlsDarkThreshold());
		// An edit made in place adds nothing to the new configurations, but the modifier is still
		// marked as modified.
		assertTrue(sensorModifier.getNewConfigurations().isEmpty());
		assertTrue(sensorModifier.isModified());
	}
}
