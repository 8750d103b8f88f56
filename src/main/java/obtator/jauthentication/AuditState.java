/*
 * Reports whether an audit state can be read and whether it can be written.
 */
package obtator.jauthentication;

public interface AuditState {
    boolean isReadable();
    boolean isWritable();
}
