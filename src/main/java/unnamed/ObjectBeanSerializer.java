/*
 * Serializes a bean as a JSON object by handing field output to BeanSerializerBase, and supplies
 * the constructors that its with... methods use to derive reconfigured serializers. Each with...
 * method builds a new instance from this one instead of changing it. serialize picks one of three
 * output paths depending on whether filterIds or filterId is set.
 */
package unnamed;

import java.util.Set;

public class ObjectBeanSerializer extends BeanSerializerBase
{
    /*
    /**********************************************************
     /* Construction, initialization
     /**********************************************************
     */

    public ObjectBeanSerializer(TypeInfo type, BeanSerializerBuilder builder,
            PropertyFilter[] properties, PropertyFilter[] filteredProperties)
    {
        super(type, builder, properties, filteredProperties);
    }

    public ObjectBeanSerializer(BeanSerializerBase src) {
        super(src);
    }

    public ObjectBeanSerializer(BeanSerializerBase src, FilterIds filterIds) {
        super(src, filterIds);
    }

    public ObjectBeanSerializer(BeanSerializerBase src, FilterIds filterIds, Object filterId) {
        super(src, filterIds, filterId);
    }

    public ObjectBeanSerializer(BeanSerializerBase src, Set<String> toIgnore, Set<String> toInclude) {
        super(src, toIgnore, toInclude);
    }

    public ObjectBeanSerializer(BeanSerializerBase src, PropertyFilter[] properties, PropertyFilter[] filteredProperties) {
        super(src, properties, filteredProperties);
    }

    /*
    /**********************************************************
     /* Implement abstract methods
     /**********************************************************
     */

    @Override
    public final BeanSerializerBase withPropertyFilters(PropertyFilter[] properties, PropertyFilter[] filteredProperties) {
        return new ObjectBeanSerializer(this, properties, filteredProperties);
    }

    @Override
	public final ValueSerializer withIgnoredProperties(Set toIgnore) {
        // Null is passed as the include set, so only toIgnore is supplied to the copy.
        return new ObjectBeanSerializer(this, toIgnore, null);
    }

    @Override
	public final ValueSerializer withObjectIdWriter(ObjectIdInfo objectIdWriter) 
    {
        // Wraps this serializer in an ObjectIdWriter instead of copying it, so the result is not
        // an ObjectBeanSerializer.
        return new ObjectIdWriter(this, objectIdWriter);
    }

    @Override
	public final void serialize(Object bean, JsonGen gen, SerializerProvider provider)
    {

        // With filterIds set, the bean is recorded as the generator's current value and
        // serializeWithFilterIds produces the output; the writeStartObject and writeEndObject
        // calls below are skipped on this path.
        if (filterIds != null) {
            gen.setCurrentValue(bean);
            serializeWithFilterIds(bean, gen, provider, true);
            return;
        }

        gen.writeStartObject(bean);

        // A set filterId sends fields through the filtered path; otherwise serializeFields writes
        // them.
        if (filterId != null) {
			serializeFieldsFiltered(bean, gen, provider);
        }
        else {
            serializeFields(bean, gen, provider);
        }

        gen.writeEndObject();
    }

    @Override
	public final BeanSerializerBase withFilterId(Object filterId)
    {
        // Keeps the current filterIds and replaces only filterId.
        return new ObjectBeanSerializer(this, filterIds, filterId);
    }

    @Override
   public final BeanSerializerBase withIncludedAndIgnored(Set toIgnore, Set toInclude) {
        return new ObjectBeanSerializer(this, toIgnore, toInclude);
    }
	
    @Override
	public final BeanSerializerBase withFilterIds(FilterIds filterIds){
    	// Keeps the current filterId and replaces only filterIds.
    	return new ObjectBeanSerializer(this, filterIds, filterId);
    }

    /*
    /**********************************************************
     /* Overridden methods
     /**********************************************************
     */

    @Override
	public final BeanSerializerBase asSimpleSerializer()
    {
        // The simple form is built only when filterIds, extraProperties and filterId are all null;
        // if any of them is set, this instance is returned as it is.
        if (filterIds != null || extraProperties != null || filterId != null) {
            return this;
        }
        return new SimpleBeanSerializer(this);
    }

    @Override
	public final String toString() {
        return "BeanSerializer for "+handledType.getName();
    }
}
