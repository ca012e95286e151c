package binTools;

import org.w3c.dom.Node;

/**
 * Reads PDT data field after field from the bytes that it is handed. Multi-byte fields are
 * little-endian, and every field read is recorded as an element under the given parent.
 */
public class BinReader {

    private final byte[] data;
    private int position = 0;

    public BinReader(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the next field of size bytes.
     *
     * @param signed - whether the top bit of the field is its sign.
     */
    public Common.Field readNewField(String name, int size, boolean signed, Node parent) {
        long value = 0;
        for (int i = size - 1; i >= 0; --i) {
            value = (value << 8) | (data[position + i] & 0xFF);
        }
        if (signed) {
            value = value << (64 - 8 * size) >> (64 - 8 * size);
        }
        Common.Field field = Common.newField(name, position, size, parent);
        Common.setValue(field, value);
        position += size;
        return field;
    }

    /**
     * Opens a section: the fields read under its element belong to it.
     */
    public Common.Field readNewField(String name, Node parent) {
        return Common.newField(name, position, 0, parent);
    }
}
