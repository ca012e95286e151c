package binTools;

import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Writes PDT data field after field. Multi-byte fields are little-endian, and every field written
 * is recorded as an element under the given parent.
 */
public class BinWriter {

    private byte[] data = new byte[64];
    private int length = 0;
    /** Where the data ended when each size counter was added. */
    private final HashMap<Common.Field, Integer> sizeCounters = new HashMap<>();

    /**
     * Writes value as the next field of size bytes.
     */
    public Common.Field writeNewField(String name, int size, long value, Element parent) {
        Common.Field field = Common.newField(name, length, size, parent);
        if (length + size > data.length) {
            data = Arrays.copyOf(data, 2 * (length + size));
        }
        length += size;
        store(field, value);
        return field;
    }

    /**
     * Opens a section: the fields written under its element belong to it.
     */
    public Common.Field writeNewField(String name, Element parent) {
        return Common.newField(name, length, 0, parent);
    }

    /**
     * Starts counting the bytes written from now on into the field.
     */
    public void addSizeCounter(Common.Field field) {
        sizeCounters.put(field, length);
    }

    /**
     * Stores in the field the number of bytes written since its size counter was added.
     */
    public void removeSizeCounter(Common.Field field) {
        store(field, length - sizeCounters.remove(field));
    }

    /**
     * The bytes written so far.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    private void store(Common.Field field, long value) {
        Common.setValue(field, value);
        for (int i = 0; i < field.size; ++i) {
            data[field.offset + i] = (byte) (value >> (8 * i));
        }
    }
}
