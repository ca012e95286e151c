/*
 * Models one embedded-control sensor configuration. It keeps only the version, sensor type, sensor
 * instance ID and, from format 1, a stop-in-ms byte. Every other field of the calibration struct
 * is skipped on read and filled from the constants below on write. The reading constructor and
 * writeToPdt walk the same field sequence in the same order, each field filed under the XML
 * element passed with it, so a change to one sequence must be mirrored in the other. checkValidity
 * searches every device held by the DataStore singleton for a sensor with the stored type and
 * instance ID, and reports a critical issue when none matches.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

/**
 * After FormatId and Version, the calibration struct is 29 bytes in format 0, and format 1 appends
 * a 5-byte property block to it.
 */
public class EcConfigurationPayload extends ConfigurationPayload {
    
    // Some default values
    public static final int CONFIGURATION_TYPE = 0x65;
    /**
     * Returned by getConfigurationFormatString as the label for this payload kind.
     */
    public static final String CALIBRATION_FORMAT_STRING = "Embedded Control Configuration";
    /**
     * These defaults, down to RESERVED5, are what writeToPdt emits for the calibration fields this
     * class does not store. The byte width of each comes from its write call; for example,
     * retryTimeoutMs 0x64, which is 100, goes out in 2 bytes.
     */
    public static final int LINK_PROTOCOL_TYPE_DEFAULT_VALUE = 0x00;
    public static final int LINK_PROTOCOL_VERSION_DEFAULT_VALUE = 0x01;
    public static final int SENSOR_PROTOCOL_TYPE_DEFAULT_VALUE = 0x00;
    public static final int SENSOR_PROTOCOL_VERSION_DEFAULT_VALUE = 0x01;
    public static final int MAX_FRAGMENT_SIZE_DEFAULT_VALUE = 0x40;
    public static final int RESERVED1_DEFAULT_VALUE = 0x00;
    public static final int FLAGS_DEFAULT_VALUE = 0x00;
    public static final int RETRY_TIMEOUT_MS_DEFAULT_VALUE = 0x64;
    public static final int MAX_MSG_SIZE_DEFAULT_VALUE = 0x40;
    public static final int RESERVED2_DEFAULT_VALUE = 0x00;
    public static final int RESERVED3_DEFAULT_VALUE = 0x00;
    /**
     * Held as a long because 0x80000000 exceeds Integer.MAX_VALUE, and as an int literal it would
     * be negative. writeToPdt puts it in the 4-byte sspFlags field.
     */
    public static final long SSP_FLAGS_DEFAULT_VALUE = 0x80000000L;
    public static final int CONFIG_SIZE_DEFAULT_VALUE = 0x08;
    public static final int NUMBER_OF_SENSOR_CONFIGS_DEFAULT_VALUE = 0x01;
    public static final int SENSOR_FLAG_DEFAULT_VALUE = 0x00;
    public static final int SENSOR_INSTANCE_ID_DEFAULT_VALUE = 0x00;
    public static final int RESERVED4_DEFAULT_VALUE = 0x00;
    public static final int RESERVED5_DEFAULT_VALUE = 0x00;
    /**
     * These are the two values meant for stopInMs, but setStopInMs does not restrict its argument
     * to them.
     */
    public static final int STOP_IN_MS_DISABLE_VALUE = 0x00;
    public static final int STOP_IN_MS_ENABLE_VALUE = 0x01;
    /**
     * These are the sensor type codes checkValidity can name in its message; any other type leaves
     * the name in the message empty.
     */
    public static final int ON_TABLE_DETECTION_SENSOR_TYPE = 0x0301;
    public static final int PLM_SENSOR_TYPE = 0x0300;
    public static final int DYNAMIC_KEYBOARD_LIGHTING_SENSOR_TYPE = 0x0309;
    public static final int DEVICE_POSTURE_SENSOR_TYPE = 0x0306;
    public static final int INBAG_DETECTION_SENSOR_TYPE = 0x0303;
    public static final String ON_TABLE_DETECTION_STRING = "On Table Detection";
    public static final String PLM_STRING = "PLM";
    public static final String DYNAMIC_KEYBOARD_LIGHTING_SENSOR_STRING = "Dynamic Keyboard Lighting";
    public static final String DEVICE_POSTURE_SENSOR_STRING = "Device Posture";
    public static final String INBAG_DETECTION_SENSOR_STRING = "In Bag Detection";

    // Valid Format Id's for this type
    private static final int[] formatIdArray = { 0x00, 0x01 };

    /**
     * Returns the live array, not a copy. Entries must stay in ascending order, because the last
     * one was taken as the newest format when the class loaded, and the reading gate compares
     * against that value.
     */
    public static int[] getAllSupportFormatId() {
        return formatIdArray;
    }

    // The latest format id
    private static final int LATEST_FORMAT_ID = formatIdArray[formatIdArray.length - 1];

    // The actual data stored in this file
    private int _formatID = LATEST_FORMAT_ID;
    private int _version = 0;
    /**
     * This is the 16-bit sensor type, written in 2 bytes; together with instanceId it is the key
     * checkValidity matches against each sensor's LUID.
     */
    private int _sensor_type = 0;
    private int _stopInMs = 0; // This field is only valid for format ID 1 and above
    private int instanceId = 0;

    public EcConfigurationPayload() {
    }

    /**
     * Copies the five stored fields and passes the source to the superclass copy constructor for
     * the rest; clone depends on this constructor.
     */
    public EcConfigurationPayload(EcConfigurationPayload source) {
        super(source);
        this._formatID = source._formatID;
        this._version = source._version;
        this._sensor_type = source._sensor_type;
        this._stopInMs = source._stopInMs;
        this.instanceId = source.instanceId;
    }

    // Read existing payload from pdt
    public EcConfigurationPayload(int formatId, BinReader binReader, Node payloadXmlNode) throws FeatureNotSupportedYetException {
        // Reading starts at Version. FormatId, which writeToPdt writes just before Version, is not
        // read here but supplied by the caller.
        super(payloadXmlNode);

        this._formatID = formatId;

        // Rejects only ids above 1, so ids 0 and 1 are both parsed, and the property block further
        // down is gated on the id.
        if (_formatID > LATEST_FORMAT_ID)
            throw new FeatureNotSupportedYetException(this);

        // Read data from pdt file.
        // Version Struct
        _version = binReader.readNewField("Version", 1, false, payloadXmlNode).value;
        // EciCalibration Struct
        Element calibrationDataSection = binReader.readNewField("EciCalibration", payloadXmlNode).xmlElement;
        // These fields, down to reserved5, are read in a fixed order and their values are
        // discarded, except sensorType and sensorInstanceId. A payload read and then written back
        // therefore carries the defaults in place of whatever the file held.
        binReader.readNewField("linkProtocolType", 1, false, calibrationDataSection);
        binReader.readNewField("linkProtocolVersion", 1, false, calibrationDataSection);
        binReader.readNewField("sensorsProtocolType", 1, false, calibrationDataSection);
        binReader.readNewField("sensorsProtocolVersion", 1, false, calibrationDataSection);
        binReader.readNewField("maxFragmentSize", 1, false, calibrationDataSection);
        binReader.readNewField("reserved1", 1, false, calibrationDataSection);
        binReader.readNewField("flags", 1, false, calibrationDataSection);
        binReader.readNewField("retryTimeoutMs", 2, false, calibrationDataSection);
        binReader.readNewField("maxMsgSize", 2, false, calibrationDataSection);
        binReader.readNewField("reserved2", 1, false, calibrationDataSection);
        binReader.readNewField("reserved3", 1, false, calibrationDataSection);
        binReader.readNewField("sspFlags", 4, false, calibrationDataSection);
        binReader.readNewField("configSize", 2, false, calibrationDataSection);
        binReader.readNewField("numberOfSensorConfigs", 2, false, calibrationDataSection);
        _sensor_type = binReader.readNewField("sensorType", 2, false, calibrationDataSection).value;
        binReader.readNewField("sensorFlag", 1, false, calibrationDataSection);
        instanceId = binReader.readNewField("sensorInstanceId", 1, false, calibrationDataSection).value;
        binReader.readNewField("reserved4", 2, false, calibrationDataSection);
        binReader.readNewField("reserved5", 2, false, calibrationDataSection);
        // Format 1 adds 5 bytes: propertyType and propertySize are consumed without any check,
        // then stopInMs is kept. For format 0, _stopInMs keeps its initial 0.
        if(_formatID >= 1)
        {
            binReader.readNewField("propertyType", 2, false, calibrationDataSection);
            binReader.readNewField("propertySize", 2, false, calibrationDataSection);
            _stopInMs = binReader.readNewField("stopInMs", 1, false, calibrationDataSection).value; 
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the five stored fields are compared; superclass state and the discarded calibration
        // fields play no part.
        if (o == null || !(o instanceof EcConfigurationPayload)) {
            return false;
        }

        EcConfigurationPayload ref = (EcConfigurationPayload)o;

        boolean ret = this._formatID == ref._formatID;
        ret = ret && this._version == ref._version;
        ret = ret && this._sensor_type == ref._sensor_type;
        ret = ret && this._stopInMs == ref._stopInMs;
        ret = ret && this.instanceId == ref.instanceId;

        return ret;
    }

    @Override
    public EcConfigurationPayload clone() {
        return new EcConfigurationPayload(this);
    }

    // Write calibration payload to the pdt
    @Override
    public void writeToPdt(BinWriter binWriter, Element flowElement) {
        // Payload begin
        super.writeToPdt(binWriter, flowElement);

        // Payload Data Length
        Common.Field length = binWriter.writeNewField("DataLength", 2, 0, flowElement);
        // DataLength is first written as 0 and then registered as a size counter. The counter is
        // removed only after the last body field, so every field written between the two calls
        // lies inside the counted span; moving a write outside that pair takes it out of the span.
        binWriter.addSizeCounter(length);

        // Format Id
        binWriter.writeNewField("FormatId", 1, _formatID, flowElement);
        // Version
        binWriter.writeNewField("Version", 1, _version, flowElement);
        // EciCalibration Struct
        Element calibrationDataSection = binWriter.writeNewField("EciCalibration", flowElement).xmlElement;
        // Constants, not stored values, are written here, which keeps the layout identical to the
        // sequence the reader steps over.
        binWriter.writeNewField("linkProtocolType", 1, LINK_PROTOCOL_TYPE_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("linkProtocolVersion", 1, LINK_PROTOCOL_VERSION_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("sensorsProtocolType", 1, SENSOR_PROTOCOL_TYPE_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("sensorsProtocolVersion", 1, SENSOR_PROTOCOL_VERSION_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("maxFragmentSize", 1, MAX_FRAGMENT_SIZE_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("reserved1", 1, RESERVED1_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("flags", 1, FLAGS_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("retryTimeoutMs", 2, RETRY_TIMEOUT_MS_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("maxMsgSize", 2, MAX_MSG_SIZE_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("reserved2", 1, RESERVED2_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("reserved3", 1, RESERVED3_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("sspFlags", 4, SSP_FLAGS_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("configSize", 2, CONFIG_SIZE_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("numberOfSensorConfigs", 2, NUMBER_OF_SENSOR_CONFIGS_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("sensorType", 2, _sensor_type, calibrationDataSection);
        binWriter.writeNewField("sensorFlag", 1, SENSOR_FLAG_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("sensorInstanceId", 1, instanceId, calibrationDataSection);
        binWriter.writeNewField("reserved4", 2, RESERVED4_DEFAULT_VALUE, calibrationDataSection);
        binWriter.writeNewField("reserved5", 2, RESERVED5_DEFAULT_VALUE, calibrationDataSection);
        // Uses the same format gate as the reader. Property type 0x0803 is Stop In MS, and
        // propertySize is 1 because exactly one byte, stopInMs, follows it.
        if(_formatID >= 1)
        {
            binWriter.writeNewField("propertyType", 2, 0x0803, calibrationDataSection);
            binWriter.writeNewField("propertySize", 2, 1, calibrationDataSection);
            binWriter.writeNewField("stopInMs", 1, _stopInMs, calibrationDataSection);
        }
        // This must follow the format 1 block, so that those 5 bytes also fall inside the counted
        // span.
        binWriter.removeSizeCounter(length);
    }

    @Override
    public String getConfigurationFormatString() {
        return CALIBRATION_FORMAT_STRING;
    }

    @Override
    public String getConfigurationDataString() {
        return "";
    }

    @Override
    public boolean controllsBusData() {
        return true;
    }

    @Override
    public boolean controllsGpioData() {
        return false;
    }

    public int getFormatID() {
        return _formatID;
    }

    public void setFormatID(int _formatID) {
        this._formatID = _formatID;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int _version) {
        this._version = _version;
    }

    public int getSensorType() {
        return _sensor_type; 
    }

    public void setSensorType(int sensorType) {
        this._sensor_type = sensorType;
    }

    public int getStopInMs() {
        return _stopInMs;
    }

    public void setStopInMs(int stop) {
        this._stopInMs = stop;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // Scans every sensor of every device in the DataStore singleton and keeps looping after a
        // match. A sensor counts only if both its type id and its instance ID match. For example,
        // type 0x0303 with instance ID 2, where only a 0x0303 sensor with instance 0 exists, finds
        // no match.
        boolean hasInputReporter = false;
        DataStore ds = DataStore.getInstance();
        ArrayList<Device> devices = ds.getDevices();
        for (Device device : devices) {
            ArrayList<Sensor> sensors = device.getSensors();
            for (Sensor s : sensors) {
                if(s.getLuid().getSensorTypeId() == _sensor_type && 
                   s.getLuid().getInstanceId() == instanceId)
                    hasInputReporter = true;
            }
        }

        // The issue is attached to the sensor argument, not to any sensor that was found, and a
        // type missing from the chain below gives a message with empty parentheses.
        if(!hasInputReporter) {
            String issueDescription = "";
            if(_sensor_type == ON_TABLE_DETECTION_SENSOR_TYPE) {
                issueDescription = ON_TABLE_DETECTION_STRING;
            }
            else if(_sensor_type == PLM_SENSOR_TYPE) {
                issueDescription = PLM_STRING;
            }
            else if(_sensor_type == DYNAMIC_KEYBOARD_LIGHTING_SENSOR_TYPE) {
                issueDescription = DYNAMIC_KEYBOARD_LIGHTING_SENSOR_STRING;
            }
            else if(_sensor_type == DEVICE_POSTURE_SENSOR_TYPE) {
                issueDescription = DEVICE_POSTURE_SENSOR_STRING;
            }
            else if(_sensor_type == INBAG_DETECTION_SENSOR_TYPE) {
                issueDescription = INBAG_DETECTION_SENSOR_STRING;
            }

            Issue issue = new Issue(Issue.IssueType.CRITICAL, sensor);
            issue.setMessage("The Input Reporter (" + issueDescription + ") is missing or its instance ID is not same as specified.");
            issue.description = "Please add the related sensor or correct its instance ID!";
            validator.addIssue(issue);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
