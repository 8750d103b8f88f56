/*
 * Read-only pair of a resource's last-modified time and content length.
 */
package obtator.jutils;

public interface ResourceInfo {
	public long getLastModified();
	public long getContentLength();
}
