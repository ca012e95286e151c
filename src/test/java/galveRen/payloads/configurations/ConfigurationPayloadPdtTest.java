/*
 * These tests round-trip configuration payloads through the PDT binary form. The write helper
 * serializes a payload with BinWriter and checks the three-byte header, and the read helper parses
 * the bytes back through ConfigurationEditorExample. Each test compares the parsed payload with
 * the original and checks how deep clone copies. A later EC format that the reader does not handle
 * must be refused.
 */
package galveRen.payloads.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import binTools.BinReader;
import binTools.BinWriter;

import org.junit.jupiter.api.Test;

import galveRen.ConfigurationEditorExample;
import galveRen.exceptions.FeatureNotSupportedYetException;

class ConfigurationPayloadPdtTest {

    /** Writes the payload and checks the header: configuration type, then the little-endian
     * DataLength that counts the bytes after it. */
    private static byte[] write(ConfigurationPayload payload, int configurationType, int dataLength) throws Exception {
        BinWriter binWriter = new BinWriter();
        payload.writeToPdt(binWriter, ConfigurationEditorExample.newPayloadElement());
        byte[] data = binWriter.toByteArray();
        assertEquals(configurationType, data[0]);
        // For example, length bytes 0x1F then 0x00 give 31; masking with 0xFF keeps values from
        // 128 up from turning negative.
        assertEquals(dataLength, (data[1] & 0xFF) | (data[2] & 0xFF) << 8);
        // The whole array is the three header bytes plus the length that the header declares.
        assertEquals(3 + dataLength, data.length);
        return data;
    }

    private static ConfigurationPayload read(byte[] data) throws Exception {
        return ConfigurationEditorExample.readPayload(new BinReader(data), ConfigurationEditorExample.newPayloadElement());
    }

    @Test
    void ecPayloadReadsBackEqualInBothFormats() throws Exception {
        // The body is 31 bytes in format 0 and 36 bytes in format 1, so format 1 writes five more
        // bytes.
        int[] dataLengths = { 31, 36 };
        for (int formatId = 0; formatId <= 1; ++formatId) {
            EcConfigurationPayload payload = new EcConfigurationPayload();
            payload.setFormatID(formatId);
            payload.setVersion(3);
            payload.setSensorType(EcConfigurationPayload.DEVICE_POSTURE_SENSOR_TYPE);
            payload.setInstanceId(2);
            // stopInMs follows the format id, so it is 0 for format 0 and 1 for format 1.
            payload.setStopInMs(formatId);

            ConfigurationPayload readBack = read(write(payload, 0x65, dataLengths[formatId]));

            assertEquals(payload, readBack);
            assertEquals(payload, readBack.clone());
            // clone must return a new object that is still equal to the one it copies.
            assertNotSame(readBack, readBack.clone());
        }
    }

    @Test
    void inbagPayloadReadsBackEqual() throws Exception {
        InbagDetectionConfigurationPayload payload = new InbagDetectionConfigurationPayload();
        payload.setVersion(1);
        payload.setAlsDarkThreshold(6);
        // 70000 does not fit in 16 bits, so getting it back equal shows the bright threshold is
        // stored at a wider width.
        payload.setAlsBrightThreshold(70000);
        payload.setHingeAngleRangeStart(30);
        payload.setHingeAngleRangeEnd(300);
        payload.setInbagAccuracyModel(InbagDetectionConfigurationPayload.INBAG_LOW_LATENCY_MODEL);
        payload.getReporter()[2].sensorType = InbagDetectionConfigurationPayload.INBAG_PROXIMITY_SENSOR_TYPE;
        payload.getReporter()[2].instanceId = 1;
        payload.getReporter()[3].flag = 5;

        ConfigurationPayload readBack = read(write(payload, 0x72, 31));

        assertEquals(payload, readBack);
        InbagDetectionConfigurationPayload copy = (InbagDetectionConfigurationPayload)readBack.clone();
        assertEquals(payload, copy);
        // Changing the copy's reporter leaves the read payload's reporter as it was, which shows
        // clone copies the reporter entries.
        copy.getReporter()[2].instanceId = 0;
        assertEquals(1, ((InbagDetectionConfigurationPayload)readBack).getReporter()[2].instanceId);
    }

    @Test
    void ecPayloadOfALaterFormatIsRefused() throws Exception {
        EcConfigurationPayload payload = new EcConfigurationPayload();
        payload.setFormatID(2);

        // Format 2 can still be written with 36 body bytes, but reading it back throws
        // FeatureNotSupportedYetException.
        assertThrows(FeatureNotSupportedYetException.class, () -> read(write(payload, 0x65, 36)));
    }
}
