package galveRen.payloads.calibrations;

/**
 * The base of a sensor's calibration payloads. Configuration payloads share its Version field.
 */
public abstract class CalibrationPayload {

    /** The largest value of the one-byte Version field. */
    public static final int VERSION_MAX_VALUE = 0xFF;
}
