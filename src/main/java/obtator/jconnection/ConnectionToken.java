package obtator.jconnection;

/**
 * Opaque object representing "dialed" connection. Needed to avoid hard API
 * dependencies
 */
public interface ConnectionToken
{
  // no methods
}
