/*
 * Forwards source and value to KeyedSerializer; the valueKind argument is not used.
 */
package unnamed;

public class NamedValueSerializer extends KeyedSerializer {
    public NamedValueSerializer(KeyedSource source, ValueKind valueKind, String value) {
        super(source, value);
    }

}
