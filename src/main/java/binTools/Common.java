package binTools;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What BinReader and BinWriter share: the field they hand back and the element that records it in
 * the XML tree that mirrors the PDT data.
 */
public class Common {

    /**
     * One field of PDT data, or one section of fields when its size is 0.
     */
    public static class Field {
        public int value;
        public Element xmlElement;
        /** Where the field starts in the data. */
        public int offset;
        /** How many bytes the field takes; a section takes none. */
        public int size;
    }

    /**
     * Makes a field whose element, named after it, is appended under parent.
     */
    static Field newField(String name, int offset, int size, Node parent) {
        Field field = new Field();
        field.offset = offset;
        field.size = size;
        field.xmlElement = parent.getOwnerDocument().createElement(name);
        parent.appendChild(field.xmlElement);
        return field;
    }

    /**
     * Stores the value in the field and shows it as the text of its element.
     */
    static void setValue(Field field, long value) {
        field.value = (int) value;
        field.xmlElement.setTextContent(Long.toString(value));
    }
}
