/*
 * Supplies a Logger for a given class, hiding which implementation provides it.
 */
package unnamed;

public interface LoggerFactory
{
	Logger getLogger(Class<?> clazz);
}
