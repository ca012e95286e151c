/*
 * Holds an in-bag detection configuration: a version, two 4-byte light-sensor thresholds, a hinge
 * angle range, an accuracy model byte and four reporter records. The reading constructor and
 * writeToPdt traverse the same field order, with one Reporter element per record nested under a
 * Reporters element, so a layout change must be made in both. checkValidity adds no issues, and
 * both data-control queries return false. The copy constructor, clone and equals all walk the
 * reporter array index by index.
 */
package galveRen.payloads.configurations;

import binTools.BinReader;
import binTools.BinWriter;
import binTools.Common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.exceptions.FeatureNotSupportedYetException;
import galveRen.validation.Validator;

public class InbagDetectionConfigurationPayload extends ConfigurationPayload {

    public static final String CONFIGURATION_FORMAT_STRING   = "Inbag Detection Configuration";
    public static final int INBAG_ALS_SENSOR_TYPE = 0x0041;
    public static final int INBAG_PROXIMITY_SENSOR_TYPE = 0x0276;
    public static final int INBAG_ALS_DARK_THRESHOLD_DEFAULT = 0x04;
    public static final int INBAG_ALS_BRIGHT_THRESHOLD_DEFAULT  = 0x0A;
    public static final int INBAG_HIGH_ACCURACY_MODEL   = 0x01;
    public static final int INBAG_LOW_LATENCY_MODEL   = 0x02;
    
    public static final int CONFIGURATION_TYPE           = 0x72;

    /**
     * One 4-byte reporter record: sensorType takes 2 bytes, and instanceId and flag take 1 byte
     * each. Its fields are public and are set directly by the reader and the copy constructor.
     */
    public static class InbagReporterConfiguration {
        public int sensorType;
        public int instanceId;
        public int flag;
    }

    /**
     * Only format 2 is listed, and it is also used as the starting format id.
     */
    private static final int[] formatIdArray = { 0x02 };

    public static int[] getAllSupportFormatId() {
        return formatIdArray;
    }

    // The actual data stored in this file
    private int _formatID = formatIdArray[formatIdArray.length - 1];
    private int _version = 0;

    private int alsDarkThreshold;
    private int alsBrightThreshold;
    private int hingeAngleRangeStart;
    private int hingeAngleRangeEnd;
    /**
     * A new payload starts with the high accuracy model, 1; the reading constructor replaces it
     * with the stored byte.
     */
    private int inbagAccuracyModel = INBAG_HIGH_ACCURACY_MODEL;
    /**
     * This initializer runs before every constructor body, so every instance starts with four
     * slots. The read and write loops iterate reporter.length, so the array length is the number
     * of reporter records in the binary.
     */
    private InbagReporterConfiguration reporter[] = new InbagReporterConfiguration[4];

    /**
     * Fills each slot with a zeroed record, so a new payload holds no null entries for writeToPdt
     * or equals to meet.
     */
    public InbagDetectionConfigurationPayload() {
        for(int i = 0; i < this.reporter.length; ++i) {
            this.reporter[i] = new InbagReporterConfiguration();
        }
    }

    /**
     * Creates new reporter objects, so the copy shares none with the source. It reads
     * source.reporter at indices 0 to 3, which means the source array needs at least four entries,
     * and any entries beyond the fourth are not copied.
     */
    public InbagDetectionConfigurationPayload(InbagDetectionConfigurationPayload source) {
        this._formatID = source._formatID;
        this._version = source._version;
        this.alsDarkThreshold = source.getAlsDarkThreshold();
        this.alsBrightThreshold = source.getAlsBrightThreshold();
        this.hingeAngleRangeStart = source.getHingeAngleRangeStart();
        this.hingeAngleRangeEnd = source.getHingeAngleRangeEnd();
        this.inbagAccuracyModel = source.getInbagAccuracyModel();
        for(int i = 0; i < this.reporter.length; ++i) {
            this.reporter[i] = new InbagReporterConfiguration();
            this.reporter[i].sensorType = source.reporter[i].sensorType;
            this.reporter[i].instanceId = source.reporter[i].instanceId;
            this.reporter[i].flag = source.reporter[i].flag;
        }
    }

    // Read existing payload from pdt
    public InbagDetectionConfigurationPayload(int formatId, BinReader binReader, Node payloadXmlNode) throws FeatureNotSupportedYetException {
        super(payloadXmlNode);
        this._formatID = formatId;

        // Only ids above 2 are rejected, so ids 0 and 1 are read with the same layout as id 2.
        if (this._formatID > formatIdArray[formatIdArray.length - 1])
            throw new FeatureNotSupportedYetException(this);

        // Reading starts at Version; the format id is supplied by the caller.
        _version = binReader.readNewField("Version", 1, false, payloadXmlNode).value;
        Element inbagDetectionSection = binReader.readNewField("InbagDetectionConfiguration", payloadXmlNode).xmlElement;
        // The thresholds, hinge range and model take 13 bytes, and the four reporters add 16 more,
        // for 29 bytes in this section.
        alsDarkThreshold = binReader.readNewField("AlsDarkThreshold", 4, false, inbagDetectionSection).value;
        alsBrightThreshold = binReader.readNewField("AlsBrightThreshold", 4, false, inbagDetectionSection).value;
        hingeAngleRangeStart = binReader.readNewField("HingeAngleRangeStart", 2, false, inbagDetectionSection).value;
        hingeAngleRangeEnd = binReader.readNewField("HingeAngleRangeEnd", 2, false, inbagDetectionSection).value;
        inbagAccuracyModel = binReader.readNewField("InbagAccuracyModel", 1, false, inbagDetectionSection).value;
        Element reporters = binReader.readNewField("Reporters", inbagDetectionSection).xmlElement;
        for(int i = 0; i < this.reporter.length; ++i) {
            // Each record gets its own Reporter element, matching the nesting that writeToPdt
            // creates.
            Element r = binReader.readNewField("Reporter", reporters).xmlElement;
            this.reporter[i] = new InbagReporterConfiguration();
            this.reporter[i].sensorType = binReader.readNewField("SensorType", 2, false, r).value;
            this.reporter[i].instanceId = binReader.readNewField("InstanceId", 1, false, r).value;
            this.reporter[i].flag       = binReader.readNewField("Flag", 1, false, r).value;
        }
    }

    @Override
    public void writeToPdt(BinWriter binWriter, Element flowElement) {
        super.writeToPdt(binWriter, flowElement);

        // Payload Data Length
        Common.Field length = binWriter.writeNewField("DataLength", 2, 0, flowElement);
        // The DataLength placeholder starts at 0 and stays registered until the last reporter is
        // written, so the whole body lies between addSizeCounter and removeSizeCounter.
        binWriter.addSizeCounter(length);

        // Format Id
        binWriter.writeNewField("FormatId", 1, _formatID, flowElement);
        // Version
        binWriter.writeNewField("Version", 1, _version, flowElement);
        Element inbagDetectionSection = binWriter.writeNewField("InbagDetectionConfiguration", flowElement).xmlElement;
        binWriter.writeNewField("AlsDarkThreshold", 4, this.alsDarkThreshold, inbagDetectionSection);
        binWriter.writeNewField("AlsBrightThreshold", 4, this.alsBrightThreshold, inbagDetectionSection);
        binWriter.writeNewField("HingeAngleRangeStart", 2, this.hingeAngleRangeStart, inbagDetectionSection);
        binWriter.writeNewField("HingeAngleRangeEnd", 2, this.hingeAngleRangeEnd, inbagDetectionSection);
        binWriter.writeNewField("InbagAccuracyModel", 1, this.inbagAccuracyModel, inbagDetectionSection);
        Element reporters = binWriter.writeNewField("Reporters", inbagDetectionSection).xmlElement;
        // Writes as many records as the array holds, so an array of another length set through
        // setReporter changes the size of the binary.
        for(int i = 0; i < this.reporter.length; ++i) {
            Element r = binWriter.writeNewField("Reporter", reporters).xmlElement;
            binWriter.writeNewField("SensorType", 2, this.reporter[i].sensorType, r);
            binWriter.writeNewField("InstanceId", 1, this.reporter[i].instanceId, r);
            binWriter.writeNewField("Flag", 1, this.reporter[i].flag, r);
        }
        binWriter.removeSizeCounter(length);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof InbagDetectionConfigurationPayload)) {
            return false;
        }

        InbagDetectionConfigurationPayload ref = (InbagDetectionConfigurationPayload)o;

        boolean ret = this._formatID == ref._formatID;
        ret = ret && this._version == ref._version;
        ret = ret && this.alsDarkThreshold == ref.alsDarkThreshold;
        ret = ret && this.alsBrightThreshold == ref.alsBrightThreshold;
        ret = ret && this.hingeAngleRangeStart == ref.hingeAngleRangeStart;
        ret = ret && this.hingeAngleRangeEnd == ref.hingeAngleRangeEnd;
        ret = ret && this.inbagAccuracyModel == ref.inbagAccuracyModel;
        // Walks this.reporter.length indices of both arrays, so ref's array must be at least as
        // long. Superclass state is not compared.
        for(int i = 0; i < this.reporter.length; ++i) {
            ret &= this.reporter[i].sensorType == ref.reporter[i].sensorType;
            ret &= this.reporter[i].instanceId == ref.reporter[i].instanceId;
            ret &= this.reporter[i].flag == ref.reporter[i].flag;    
        }

        return ret;
    }

    @Override
    public void checkValidity(Validator validator, Sensor sensor) {
        // No Check needed
    }

    @Override
    public ConfigurationPayload clone() {
        return new InbagDetectionConfigurationPayload(this);
    }

    @Override
    public boolean controllsBusData() {
        return false;
    }

    @Override
    public boolean controllsGpioData() {
        return false;
    }

    @Override
    public String getConfigurationFormatString() {
        return CONFIGURATION_FORMAT_STRING;
    }

    @Override
    public String getConfigurationDataString() {
        return "";
    }

    @Override
    public int hashCode() {
        return super.hashCode();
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

    public int getAlsDarkThreshold() {
        return alsDarkThreshold;
    }

    public void setAlsDarkThreshold(int alsDarkThreshold) {
        this.alsDarkThreshold = alsDarkThreshold;
    }

    public int getAlsBrightThreshold() {
        return alsBrightThreshold;
    }

    public void setAlsBrightThreshold(int alsBrightThreshold) {
        this.alsBrightThreshold = alsBrightThreshold;
    }

    public int getHingeAngleRangeStart() {
        return hingeAngleRangeStart;
    }

    public void setHingeAngleRangeStart(int hingeAngleRangeStart) {
        this.hingeAngleRangeStart = hingeAngleRangeStart;
    }

    public int getHingeAngleRangeEnd() {
        return hingeAngleRangeEnd;
    }

    public void setHingeAngleRangeEnd(int hingeAngleRangeEnd) {
        this.hingeAngleRangeEnd = hingeAngleRangeEnd;
    }

    public int getInbagAccuracyModel() {
        return inbagAccuracyModel;
    }

    public void setInbagAccuracyModel(int inbagAccuracyModel) {
        this.inbagAccuracyModel = inbagAccuracyModel;
    }

    /**
     * Returns the live array, so changing its entries changes this payload.
     */
    public InbagReporterConfiguration[] getReporter() {
        return reporter;
    }

    /**
     * Stores the given array itself, and its length becomes the number of reporter records
     * written.
     */
    public void setReporter(InbagReporterConfiguration[] reporter) {
        this.reporter = reporter;
    }
}
