package galveRen;

import java.util.ArrayList;

/**
 * The one store of the devices being described.
 */
public class DataStore {

    private static final DataStore instance = new DataStore();

    private final ArrayList<Device> devices = new ArrayList<>();

    public static DataStore getInstance() {
        return instance;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }
}
