/*
 * These tests check EcConfigurationPayload.checkValidity against the devices held in the DataStore
 * singleton. A PLM configuration whose instance id matches a sensor on a device passes with no
 * issues. One whose instance id matches no sensor yields a single critical issue, tied to the
 * sensor being validated.
 */
package galveRen.payloads.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import galveRen.DataStore;
import galveRen.Device;
import galveRen.Luid;
import galveRen.Sensor;
import galveRen.validation.Issue;
import galveRen.validation.Validator;

class EcConfigurationPayloadValidityTest {

    private Sensor sensor = new Sensor(new Luid(EcConfigurationPayload.INBAG_DETECTION_SENSOR_TYPE, 0));

    private Validator validate(int instanceId) {
        EcConfigurationPayload payload = new EcConfigurationPayload();
        payload.setSensorType(EcConfigurationPayload.PLM_SENSOR_TYPE);
        payload.setInstanceId(instanceId);
        Validator validator = new Validator();
        payload.checkValidity(validator, sensor);
        return validator;
    }

    @Test
    void missingInputReporterIsReported() {
        Device device = new Device();
        device.getSensors().add(new Sensor(new Luid(EcConfigurationPayload.PLM_SENSOR_TYPE, 0)));
        // DataStore is a shared singleton, so it is cleared first to keep devices added by other
        // tests out of the lookup.
        DataStore.getInstance().getDevices().clear();
        DataStore.getInstance().getDevices().add(device);

        // Instance 0 matches the PLM sensor registered above, so no issue is raised.
        assertTrue(validate(0).getIssues().isEmpty());

        Validator validator = validate(1);
        assertEquals(1, validator.getIssues().size());
        Issue issue = validator.getIssues().get(0);
        assertEquals(Issue.IssueType.CRITICAL, issue.getType());
        assertSame(sensor, issue.getSensor());
        // The message must name the PLM sensor type, and it is printed if the assertion fails.
        assertTrue(issue.getMessage().contains("(PLM)"), issue.getMessage());
    }
}
