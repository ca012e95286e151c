package galveRen.payloads;

/**
 * A sensor's bus payload: the type, instance and address of the bus that the sensor is on.
 */
public class BusPayload {

    /** The largest value of the one-byte bus instance field. */
    public static final int BUS_INSTANCE_FIELD_MAX_VALUE = 0xFF;

    private final String busType;
    private final int busInstance;
    private final int busAddress;

    public BusPayload(String busType, int busInstance, int busAddress) {
        this.busType = busType;
        this.busInstance = busInstance;
        this.busAddress = busAddress;
    }

    public String getBusType() {
        return busType;
    }

    public int getBusInstance() {
        return busInstance;
    }

    public int getBusAddress() {
        return busAddress;
    }
}
