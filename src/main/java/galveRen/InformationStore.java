package galveRen;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What the program knows of sensors, loaded from the sensor definitions file.
 */
public class InformationStore {

    public static final String SENSOR_DEFINITIONS_FILE = "/SensorDefinitions.xml";

    private static InformationStore instance = null;

    private final ArrayList<String> sensorRelevantBusTypes = new ArrayList<>();

    /**
     * Loads the sensor definitions file on the first call.
     *
     * @throws Exception when the file is missing or damaged.
     */
    public static InformationStore getInstance() throws Exception {
        if (instance == null) {
            instance = new InformationStore();
        }
        return instance;
    }

    private InformationStore() throws Exception {
        try (InputStream stream = InformationStore.class.getResourceAsStream(SENSOR_DEFINITIONS_FILE)) {
            if (stream == null) {
                throw new FileNotFoundException(SENSOR_DEFINITIONS_FILE);
            }
            NodeList busTypes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                    .getElementsByTagName("BusType");
            for (int i = 0; i < busTypes.getLength(); ++i) {
                sensorRelevantBusTypes.add(((Element) busTypes.item(i)).getAttribute("name"));
            }
        }
    }

    /**
     * The bus types that sensors use.
     */
    public ArrayList<String> getSensorRelevantBusTypes() {
        return sensorRelevantBusTypes;
    }
}
