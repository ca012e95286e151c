package galveRen;

/**
 * The locally unique ID of a sensor: its sensor type and instance ID.
 */
public class Luid {

    private final int sensorTypeId;
    private final int instanceId;

    public Luid(int sensorTypeId, int instanceId) {
        this.sensorTypeId = sensorTypeId;
        this.instanceId = instanceId;
    }

    public int getSensorTypeId() {
        return sensorTypeId;
    }

    public int getInstanceId() {
        return instanceId;
    }
}
