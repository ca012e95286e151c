package galveRen;

import java.util.ArrayList;

/**
 * A device of the platform and the sensors it holds.
 */
public class Device {

    private final ArrayList<Sensor> sensors = new ArrayList<>();

    public ArrayList<Sensor> getSensors() {
        return sensors;
    }
}
