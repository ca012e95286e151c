/*
 * These tests drive the EC configuration editor through a real SWT shell. Each test builds a
 * Sensor, and usually a SensorModifier, then opens the editor with whenOpen and works its widgets
 * inside the callback. It then checks the payloads left on the sensor or the modifier once the
 * shell has closed. Widgets are found by type and index, so the assertions depend on the order
 * combo 0 format id, combo 1 bus type, combo 2 sensor type, and spinner 0 version, spinner 1 bus
 * instance, spinner 2 instance id. One test reloads the program's classes without the sensor
 * definitions file, and the last one checks BinInfo's error messages directly.
 */
package galveRen.gui.configuration;

import static galveRen.SwtTestSupport.button;
import static galveRen.SwtTestSupport.click;
import static galveRen.SwtTestSupport.find;
import static galveRen.SwtTestSupport.whenOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import galveRen.InformationStore;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.gui.BusInfo;
import galveRen.gui.GuiUtils;
import galveRen.gui.SensorModifier;
import galveRen.payloads.BusPayload;
import galveRen.payloads.configurations.EcConfigurationPayload;

import resources.CustomSpinner;

class EcConfigurationTest {

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so every test
	 * starts from its own sensor with no payloads.
	 */
	private Sensor sensor = new Sensor(new Luid(EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE, 0));

	@Test
	void newConfigurationIsSavedWithItsBusSettings() throws Throwable {
		SensorModifier sensorModifier = new SensorModifier(sensor);
		// A null payload makes the editor create a new configuration instead of editing an
		// existing one.
		EcConfiguration editor = new EcConfiguration(sensorModifier, null, sensor);
		whenOpen(editor::open, shell -> {
			ArrayList<Combo> combos = find(shell, Combo.class);
			ArrayList<CustomSpinner> spinners = find(shell, CustomSpinner.class);
			// The defaults for a new configuration are format "1" and sensor type "PLM".
			assertEquals("1", combos.get(0).getText());
			assertArrayEquals(new String[] { "I2C", "SPI", "UART", "USB" }, combos.get(1).getItems());
			assertEquals("PLM", combos.get(2).getText());
			// Index 1 of the bus type items asserted above is SPI, which is the bus type checked
			// after saving.
			combos.get(1).select(1);
			spinners.get(1).setSelection(3);
			find(shell, Text.class).get(0).setText("0x48");
			// Index 3 of the sensor type combo is saved as DEVICE_POSTURE_SENSOR_TYPE.
			combos.get(2).select(3);
			spinners.get(2).setSelection(2);
			// Ticking Stop In MS is what makes the saved stopInMs equal 1.
			click(button(shell, "Stop In MS"));
			click(button(shell, "Save and Close"));
			assertTrue(shell.isDisposed());
		});

		// The new payload is both listed among the modifier's new configurations and attached to
		// the sensor itself, as the assertSame below requires.
		EcConfigurationPayload payload = (EcConfigurationPayload)sensorModifier.getNewConfigurations().get(0);
		assertSame(payload, sensor.getPayloadByClass(EcConfigurationPayload.class));
		assertEquals(EcConfigurationPayload.DEVICE_POSTURE_SENSOR_TYPE, payload.getSensorType());
		assertEquals(2, payload.getInstanceId());
		assertEquals(1, payload.getStopInMs());
		// The bus settings are read back from the BusInfo fields held by the modifier, not from a
		// payload on the sensor.
		BusPayload busPayload = sensorModifier.getBusInfo().busPayloadFromFields();
		assertEquals("SPI", busPayload.getBusType());
		assertEquals(3, busPayload.getBusInstance());
		assertEquals(0x48, busPayload.getBusAddress());
		assertTrue(sensorModifier.isModified());
	}

	@Test
	void existingConfigurationIsShownWithTheSensorsBusSettings() throws Throwable {
		// The sensor's existing bus payload is what fills the bus fields, giving UART, instance 1
		// and address 0x10.
		sensor.addPayload(new BusPayload("UART", 1, 0x10));
		SensorModifier sensorModifier = new SensorModifier(sensor);
		EcConfigurationPayload payload = new EcConfigurationPayload();
		payload.setFormatID(0);
		payload.setVersion(5);
		payload.setSensorType(EcConfigurationPayload.ON_TABLE_DETECTION_SENSOR_TYPE);
		payload.setInstanceId(1);

		EcConfiguration editor = new EcConfiguration(sensorModifier, payload, sensor);
		whenOpen(editor::open, shell -> {
			ArrayList<Combo> combos = find(shell, Combo.class);
			ArrayList<CustomSpinner> spinners = find(shell, CustomSpinner.class);
			assertEquals("0", combos.get(0).getText());
			assertEquals(5, spinners.get(0).getSelection());
			assertEquals("UART", combos.get(1).getText());
			assertEquals(1, spinners.get(1).getSelection());
			assertEquals("0x10", find(shell, Text.class).get(0).getText());
			assertEquals("On Table Detection", combos.get(2).getText());
			assertEquals(1, spinners.get(2).getSelection());
			// With format 0, the Stop In MS check box is expected to be disabled.
			assertFalse(button(shell, "Stop In MS").getEnabled());

			find(shell, Text.class).get(0).setText("0x11");
			click(button(shell, "Save and Close"));
		});

		assertEquals(0x11, sensorModifier.getBusInfo().busPayloadFromFields().getBusAddress());
		// Editing an existing payload adds nothing to the new configurations, yet the modifier is
		// still marked as modified.
		assertTrue(sensorModifier.getNewConfigurations().isEmpty());
		assertTrue(sensorModifier.isModified());
	}

	@Test
	void unlistedFormatIdIsShownAsNoneAndKept() throws Throwable {
		sensor.addPayload(new BusPayload("I2C", 0, 0x20));
		SensorModifier sensorModifier = new SensorModifier(sensor);
		EcConfigurationPayload payload = new EcConfigurationPayload();
		// Format id 2 is not among the combo's entries, so the combo shows empty text and saving
		// leaves the id at 2.
		payload.setFormatID(2);

		EcConfiguration editor = new EcConfiguration(sensorModifier, payload, sensor);
		whenOpen(editor::open, shell -> {
			assertEquals("", find(shell, Combo.class).get(0).getText());
			click(button(shell, "Save and Close"));
			assertTrue(shell.isDisposed());
		});

		assertEquals(2, payload.getFormatID());
	}

	@Test
	void missingSensorDefinitionsAreReportedAndNoEditorOpens() throws Throwable {
		// The program's classes loaded again, from a class path without the sensor definitions file.
		URL classes = InformationStore.class.getProtectionDomain().getCodeSource().getLocation();
		// Classes under galveRen are defined again by this loader instead of being taken from the
		// parent, so that InformationStore and the editor look up resources through the overridden
		// getResource. Classes already loaded by it are reused, and all other classes are
		// delegated to the parent.
		ClassLoader withoutDefinitions = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Holding the class loading lock keeps two threads from defining the same class
				// twice, which defineClass would reject.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : name.startsWith("galveRen.") ? findClass(name) : super.loadClass(name, resolve);
				}
			}

			@Override
			public URL getResource(String name) {
				// Class.getResource strips the leading slash of an absolute path before asking the
				// loader, so the slash is added back before comparing with the file constant.
				return ("/" + name).equals(InformationStore.SENSOR_DEFINITIONS_FILE) ? null : super.getResource(name);
			}
		};
		// This class is distinct from the EcConfiguration the test was compiled against, so it can
		// only be constructed and called through reflection.
		Class<?> editorClass = withoutDefinitions.loadClass(EcConfiguration.class.getName());
		// Three nulls are passed to the first public constructor, which stand for the modifier,
		// the payload and the sensor.
		Object editor = editorClass.getConstructors()[0].newInstance(null, null, null);

		// Enter answers the message box; it is pressed until open returns.
		Display display = Display.getDefault();
		// A one-element array lets the anonymous Runnable read a flag that is set after it is
		// created.
		boolean[] returned = new boolean[1];
		// The timer runs on the UI thread while open spins the message box's event loop. It posts
		// an Enter press and release every 200 ms and reschedules itself until open has returned.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				if (!returned[0]) {
					Event enter = new Event();
					enter.type = SWT.KeyDown;
					enter.keyCode = SWT.CR;
					display.post(enter);
					enter.type = SWT.KeyUp;
					display.post(enter);
					display.timerExec(200, this);
				}
			}
		});
		// The finally block sets the flag even if open throws, so the timer stops reposting keys.
		try {
			editorClass.getMethod("open").invoke(editor);
		} finally {
			returned[0] = true;
		}

		// No visible shell means no editor window was opened, and disposing the shells keeps
		// leftovers out of later tests.
		for (Shell shell : display.getShells()) {
			assertFalse(shell.isVisible());
			shell.dispose();
		}
	}

	@Test
	void withoutSensorModifierTheBusPayloadReplacesTheSensorsOwn() throws Throwable {
		sensor.addPayload(new BusPayload("I2C", 0, 0x20));
		// With no SensorModifier, saving writes the bus payload straight onto the sensor,
		// replacing the I2C one added above.
		EcConfiguration editor = new EcConfiguration(null, null, sensor);
		whenOpen(editor::open, shell -> {
			find(shell, Combo.class).get(1).select(3);
			find(shell, Text.class).get(0).setText("0x30");
			click(button(shell, "Save and Close"));
		});

		BusPayload busPayload = (BusPayload)sensor.getPayloadByClass(BusPayload.class);
		assertEquals("USB", busPayload.getBusType());
		assertEquals(0x30, busPayload.getBusAddress());
		// No sensor type was chosen, so the default PLM is saved.
		assertEquals(EcConfigurationPayload.PLM_SENSOR_TYPE,
				((EcConfigurationPayload)sensor.getPayloadByClass(EcConfigurationPayload.class)).getSensorType());
	}

	@Test
	void unusableBusSettingsSayWhatIsWrong() throws Throwable {
		// onModification is left empty, so only the modified flag checked below records the edit.
		GuiUtils.WindowProperties properties = new GuiUtils.WindowProperties() {
			@Override
			protected void onModification() {
			}
		};
		BusInfo busInfo = new BusInfo(properties);
		// Filtering to I2C alone leaves a single item, so select(0) below picks I2C.
		busInfo.filterBusTypes(new ArrayList<String>(Arrays.asList("I2C")));
		Shell shell = new Shell();
		busInfo.drawBusInfo(shell, shell);
		// No bus type has been chosen yet, so building the payload fails with this message.
		assertEquals("Please choose a bus type.", assertThrows(Exception.class, busInfo::busPayloadFromFields).getMessage());

		find(shell, Combo.class).get(0).select(0);
		find(shell, Text.class).get(0).setText("twenty");
		// Typing into the address field marks the window properties as modified even though the
		// address is invalid.
		assertTrue(properties.isModified());
		assertEquals("The bus address \"twenty\" is not a number.",
				assertThrows(Exception.class, busInfo::busPayloadFromFields).getMessage());
		shell.dispose();
	}
}
