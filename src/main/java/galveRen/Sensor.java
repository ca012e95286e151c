package galveRen;

import java.util.ArrayList;

/**
 * A sensor of a device: its LUID and its payloads, such as its bus payload and configurations.
 */
public class Sensor {

    private final Luid luid;
    private final ArrayList<Object> payloads = new ArrayList<>();

    public Sensor(Luid luid) {
        this.luid = luid;
    }

    public Luid getLuid() {
        return luid;
    }

    public void addPayload(Object payload) {
        payloads.add(payload);
    }

    /**
     * The first payload of the class, or null when the sensor has none.
     */
    public Object getPayloadByClass(Class<?> payloadClass) {
        for (Object payload : payloads) {
            if (payloadClass.isInstance(payload)) {
                return payload;
            }
        }
        return null;
    }

    /**
     * Puts newPayload in the place of oldPayload; a null oldPayload only adds newPayload.
     */
    public void replacePayload(Object oldPayload, Object newPayload) {
        int index = payloads.indexOf(oldPayload);
        if (index < 0) {
            payloads.add(newPayload);
        } else {
            payloads.set(index, newPayload);
        }
    }
}
