package unnamed;

public class NamedValueSerializer extends KeyedSerializer {
    /**
     * Only the source and value are passed on to KeyedSerializer.
     */
    public NamedValueSerializer(KeyedSource n, ValueKind valueKind, String value) {
        super(n, value);
    }

}
