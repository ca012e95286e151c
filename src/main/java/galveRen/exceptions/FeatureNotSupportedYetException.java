package galveRen.exceptions;

import galveRen.payloads.configurations.ConfigurationPayload;

/**
 * Thrown when PDT data holds a payload in a format that this version cannot read yet.
 */
public class FeatureNotSupportedYetException extends Exception {

    private static final long serialVersionUID = 1L;

    public FeatureNotSupportedYetException(ConfigurationPayload payload) {
        super("This format of the " + payload.getConfigurationFormatString() + " is not supported yet.");
    }
}
