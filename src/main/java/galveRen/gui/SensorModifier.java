package galveRen.gui;

import java.util.ArrayList;

import galveRen.Sensor;
import galveRen.payloads.BusPayload;
import galveRen.payloads.configurations.ConfigurationPayload;

/** The modifier of one sensor, which opens the configuration editors of that sensor. It keeps the
 * sensor's bus settings and the new configurations that the editors hand it.
 */
public class SensorModifier {

	private GuiUtils.WindowProperties _properties = new GuiUtils.WindowProperties() {
		@Override
		protected void onModification() {
		}
	};
	private BusInfo _busInfo = new BusInfo(_properties);
	private ArrayList<ConfigurationPayload> _newConfigurations = new ArrayList<ConfigurationPayload>();

	/** The bus settings start from the sensor's bus payload. */
	public SensorModifier(Sensor sensor) {
		BusPayload busPayload = (BusPayload)sensor.getPayloadByClass(BusPayload.class);
		if (busPayload != null) {
			_busInfo.setBusPayload(busPayload);
		}
	}

	public BusInfo getBusInfo() {
		return _busInfo;
	}

	public void addNewConfiguration(ConfigurationPayload payload) {
		_newConfigurations.add(payload);
	}

	public ArrayList<ConfigurationPayload> getNewConfigurations() {
		return _newConfigurations;
	}

	public void setModified() {
		_properties.setModified(true);
	}

	public boolean isModified() {
		return _properties.isModified();
	}
}
