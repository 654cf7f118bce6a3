/*
 * Writes the value reached through a ValueAccessor on the object being serialized, rather than
 * that object itself. The value serializer is either fixed at construction or chosen in
 * createContextual from the declared value type or the accessor's type. When it is still null,
 * serialize and serializeWithType look one up for each value from its runtime class through
 * findSerializer. A null accessed value is written with provider.serializeNull.
 */
package unnamed;

public class ReferenceSerializer
    extends StdSerializer
    implements ContextualSerializer, SchemaAware
{
    /*
    /**********************************************************
     /* Configuration
     /**********************************************************
     */

    public final ValueAccessor _accessor;

    /**
     * Declared type of the accessed value, if known.
     */
    public final TypeInfo _valueType;
    
    /**
     * Value serializer to use for referenced value, if it can be pre-determined;
     * if null, needs to be dynamically found for each serialization call
     */
    public final ValueSerializer _valueSerializer;
    
    /*
    /**********************************************************
     /* Construction etc
     /**********************************************************
     */
    
    /**
     * Constructor used when neither the value type nor the value serializer is known.
     */
    public ReferenceSerializer(ValueAccessor accessor)
    {
        super(Object.class);
        _accessor = accessor;
        _valueType = null;
        _valueSerializer = null;
    }

    /**
     * Constructor for a given handled type; value type and serializer are
     * left to be resolved later.
     */
    public <T> ReferenceSerializer(Class<T> handledType, ValueAccessor accessor)
    {
        super(handledType, false);
        _accessor = accessor;
        _valueType = null;
        _valueSerializer = null;
    }
    
    /**
     * Constructor used when value type and value serializer are known.
     */
    public ReferenceSerializer(ValueAccessor accessor, TypeInfo valueType,
            ValueSerializer valueSer)
    {
        super(valueType);
        _accessor = accessor;
        _valueType = valueType;
        _valueSerializer = valueSer;
    }

    /*
    /**********************************************************
     /* Contextualization
     /**********************************************************
     */ 
    
    @Override
    public final ValueSerializer createContextual(SerializerProvider provider,
            Property property)
    {
        ValueAccessor acc = _accessor;
        ValueSerializer valueSer = _valueSerializer;
        TypeInfo valueType = _valueType;
        TypeInfo refType;
        ValueSerializer ser;

        // Resolution happens only when no serializer was fixed. The type used is _valueType if it
        // is set, otherwise the accessor's declared type.
        if (valueSer == null) {
            if (valueType == null) {
                provider.getConfig();
                refType = ((PropertyAccessor) acc).type;
            } else {
                refType = valueType;
            }

            // For an untyped reference ser stays null, leaving lookup to findSerializer at write
            // time. Example: with _valueType null and an untyped accessor type, refType differs
            // from the null _valueType, so a new instance carrying that type and no serializer is
            // returned. With an untyped _valueType already set, nothing changes and this instance
            // is returned.
            if (!refType.isUntyped()) {
                // The known-serializer cache is tried first, then the factory, then a newly
                // created serializer, then the unknown-type serializer; each step runs only when
                // the one before returned null.
                ser = provider.knownSerializers.findByType(refType);
                if (ser == null) {
                    ser = provider.factory.findByType(refType);
                    if (ser == null) {
                        ser = provider.createSerializerForType(refType);
                        if (ser == null) {
                            ser = provider.getUnknownTypeSerializer(refType.rawClass);
                        }
                    }
                }
            } else {
                ser = valueSer;
            }
        } else {
            ser = valueSer;
            refType = valueType;
        }
        // Contextualizing for the property may return a different instance, and a different
        // instance forces a new ReferenceSerializer below.
        if (ser instanceof ContextualSerializer) {
            ser = provider.contextualize(ser, property);
        }
        // Identity checks: when neither the serializer nor the type changed, this instance is
        // reused instead of allocating a copy.
        if (ser == valueSer && refType == valueType) {
            return this;
        }
        ClassUtil.checkOverride(this, ReferenceSerializer.class, "withDelegate");
        return new ReferenceSerializer(acc, refType, ser);
    }

    @Override
    public final void resolve(SerializerProvider provider)
    {
        // Only a serializer fixed at this point is resolved; ones found later by findSerializer
        // are not passed through resolve here.
        if ((_valueSerializer != null) && (_valueSerializer instanceof SchemaAware)) {
            ((SchemaAware) _valueSerializer).resolve(provider);
        }
    }
    
    /*
    /**********************************************************
     /* Accessors
     /**********************************************************
     */

    @Override
    public final boolean isEmpty(SerializerProvider prov, Object value) {
        Object prop = ((PropertyAccessor) _accessor).getValue(value);
        if (prop == null) return true;
        // With no fixed serializer, any non-null value counts as non-empty, and no runtime lookup
        // is made.
        if (_valueSerializer == null) return false;
        return _valueSerializer.isEmpty(prov, prop);
    }

    /*
    /**********************************************************
     /* Serialization
     /**********************************************************
     */
    
    @Override
    public final void serialize(Object value, JsonGen g, SerializerProvider provider) {
        Object prop = ((PropertyAccessor) _accessor).getValue(value);
        if (prop == null) {
            provider.serializeNull(g);
        } else {
            ValueSerializer ser = _valueSerializer;
            if (ser == null) {
                // With no fixed serializer, a lookup is made for every value, so values of
                // different runtime classes each get a serializer matching their class.
                ser = findSerializer(provider, prop);
            }
            ser.serialize(prop, g, provider);
        }
    }

    @Override
    public final void serializeWithType(Object value, JsonGen g, SerializerProvider provider,
            TypeSerializer typeSer) {
        Object prop = ((PropertyAccessor) _accessor).getValue(value);
        if (prop == null) {
            provider.serializeNull(g);
        } else {
            ValueSerializer ser = _valueSerializer;
            if (ser == null) {
                ser = findSerializer(provider, prop);
            }
            // Type information is delegated to the value's serializer along with the same
            // TypeSerializer.
            ser.serializeWithType(prop, g, provider, typeSer);
        }
    }

    /**
     * Finds a serializer for the runtime class of value: the known serializers by class, the
     * factory by class, the factory by the type constructed from the class, a serializer created
     * for the class, then the unknown-type serializer. Each step runs only if the previous one
     * returned null. value must be non-null because getClass is called on it.
     */
    public static ValueSerializer findSerializer(SerializerProvider provider,
            Object value)
    {
        Class<?> type = value.getClass(); 

        ValueSerializer ser = provider.knownSerializers.findByClass(type);
        if (ser == null) {
            SerializerFactory f = provider.factory;
            if ((ser = f.findByClass(type)) == null) {
                if ((ser = f.findByType(provider.typeFactory.constructType(type))) == null) {
                    if ((ser = provider.createSerializerForClass(type)) == null) {
                        ser = provider.getUnknownTypeSerializer(type);
                    }
                }
            }
        }
        if (ser instanceof ContextualSerializer) {
            // Contextualized with a null property, because the lookup starts from the value and
            // not from a declared property.
            ser = ((ContextualSerializer) ser).createContextual(provider, null);
        }
        return ser;
    }
}
