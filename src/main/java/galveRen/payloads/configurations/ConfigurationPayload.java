package galveRen.payloads.configurations;

import binTools.BinWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import galveRen.Sensor;
import galveRen.validation.Validator;

/**
 * The base of a sensor's configuration payloads. Each payload begins with its configuration type,
 * taken from the CONFIGURATION_TYPE of its class, so that whoever reads the data knows which class
 * reads the rest.
 */
public abstract class ConfigurationPayload {

    public ConfigurationPayload() {
    }

    /**
     * The base keeps no values of its own, so there is nothing to copy.
     */
    public ConfigurationPayload(ConfigurationPayload source) {
    }

    /**
     * Used when the payload is read from PDT data recorded under payloadXmlNode.
     */
    public ConfigurationPayload(Node payloadXmlNode) {
    }

    // Payload begin
    public void writeToPdt(BinWriter binWriter, Element flowElement) {
        int configurationType;
        try {
            configurationType = getClass().getField("CONFIGURATION_TYPE").getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " has no CONFIGURATION_TYPE", e);
        }
        binWriter.writeNewField("ConfigurationType", 1, configurationType, flowElement);
    }

    public abstract String getConfigurationFormatString();

    public abstract String getConfigurationDataString();

    public abstract boolean controllsBusData();

    public abstract boolean controllsGpioData();

    /**
     * Adds to the validator an issue for each fault of this payload of the sensor.
     */
    public abstract void checkValidity(Validator validator, Sensor sensor);

    @Override
    public abstract ConfigurationPayload clone();
}
