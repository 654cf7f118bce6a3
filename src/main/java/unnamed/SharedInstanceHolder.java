/*
 * Holds one ObjectMapperLike, created when the class is initialized and shared through a static
 * final field.
 */
package unnamed;

public abstract class SharedInstanceHolder
{
    public final static ObjectMapperLike sharedInstance = new ObjectMapperLike();
}
