/*
 * Runs one configuration editor against a PDT file from the command line. main puts a sensor with
 * an I2C bus payload into a device in the shared DataStore, reads the file through readPayload
 * when it exists, then opens the editor picked by the first argument and blocks until it closes.
 * The payload is then written back through BinWriter, and its field tree is printed as indented
 * XML. For ec, the Validator's issues are printed as well.
 */
package galveRen;

import binTools.BinReader;
import binTools.BinWriter;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.gui.SensorModifier;
import galveRen.gui.configuration.ConfigurationEditor;
import galveRen.gui.configuration.EcConfiguration;
import galveRen.gui.configuration.InbagDetectionConfiguration;
import galveRen.payloads.BusPayload;
import galveRen.payloads.configurations.ConfigurationPayload;
import galveRen.payloads.configurations.EcConfigurationPayload;
import galveRen.payloads.configurations.InbagDetectionConfigurationPayload;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

/** Opens a configuration editor the way the program's SensorModifier does, for one sensor of a
 * device, on the payload of a PDT file, and writes the payload back to the file when the editor is
 * closed.
 *
 * Usage: ConfigurationEditorExample ec|inbag FILE
 */
public class ConfigurationEditorExample {

	public static void main(String[] args) throws Exception {
		// Any first argument other than "ec" selects the inbag detection editor. Fewer than two
		// arguments end in an ArrayIndexOutOfBoundsException.
		boolean ec = args[0].equals("ec");
		Path file = Paths.get(args[1]);

		Sensor sensor = new Sensor(new Luid(EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE, 0));
		// SensorModifier's BusInfo takes its settings from this payload and shows the address 0x20
		// as the text "0x20".
		sensor.addPayload(new BusPayload("I2C", 0, 0x20));
		SensorModifier sensorModifier = new SensorModifier(sensor);
		Device device = new Device();
		device.getSensors().add(sensor);
		device.getSensors().add(new Sensor(new Luid(EcConfigurationPayload.PLM_SENSOR_TYPE, 0)));
		// The DataStore is one instance for the whole process, so each call of main adds one more
		// device to it.
		DataStore.getInstance().getDevices().add(device);

		ConfigurationPayload payload = null;
		// With no file, payload stays null, and the editor is given null in place of a payload.
		if (Files.exists(file)) {
			payload = readPayload(new BinReader(Files.readAllBytes(file)), newPayloadElement());
		}

		ConfigurationEditor editor;
		if (ec) {
			editor = new EcConfiguration(sensorModifier, (EcConfigurationPayload)payload, sensor);
		} else {
			editor = new InbagDetectionConfiguration(sensorModifier, (InbagDetectionConfigurationPayload)payload, sensor);
		}
		editor.open();

		// Only when no file was read does the editor's output decide what is saved. The first
		// configuration it added to SensorModifier is written, and with none the file is left
		// unwritten.
		if (payload == null) {
			if (sensorModifier.getNewConfigurations().isEmpty()) {
				System.out.println(editor.getConfigurationFormatName() + ": nothing was saved.");
				return;
			}
			payload = sensorModifier.getNewConfigurations().get(0);
		}
		Element payloadElement = newPayloadElement();
		BinWriter binWriter = new BinWriter();
		payload.writeToPdt(binWriter, payloadElement);
		Files.write(file, binWriter.toByteArray());

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter xml = new StringWriter();
		transformer.transform(new DOMSource(payloadElement), new StreamResult(xml));
		System.out.println(xml);

		if (ec) {
			Validator validator = new Validator();
			payload.checkValidity(validator, sensor);
			for (Issue issue : validator.getIssues()) {
				System.out.println(issue.getType() + ": " + issue.getMessage() + " " + issue.description);
			}
		}
	}

	/** The element of a new XML tree under which a payload's fields are recorded.
	 */
	public static Element newPayloadElement() throws ParserConfigurationException {
		// A new document per call keeps the tree of a read apart from the tree of the later write.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		return (Element)document.appendChild(document.createElement("Payload"));
	}

	/** Reads the payload that ConfigurationPayload.writeToPdt began with its configuration type.
	 */
	public static ConfigurationPayload readPayload(BinReader binReader, Element payloadElement)
			throws FeatureNotSupportedYetException {
		int configurationType = binReader.readNewField("ConfigurationType", 1, false, payloadElement).value;
		// DataLength is recorded in the tree but its value is not used. Its two bytes are
		// little-endian, so 0x10 0x00 read as 16.
		binReader.readNewField("DataLength", 2, false, payloadElement);
		int formatId = binReader.readNewField("FormatId", 1, false, payloadElement).value;
		if (configurationType == EcConfigurationPayload.CONFIGURATION_TYPE) {
			return new EcConfigurationPayload(formatId, binReader, payloadElement);
		}
		if (configurationType == InbagDetectionConfigurationPayload.CONFIGURATION_TYPE) {
			return new InbagDetectionConfigurationPayload(formatId, binReader, payloadElement);
		}
		throw new IllegalArgumentException("Unknown configuration type " + configurationType);
	}
}
