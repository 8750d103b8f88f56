/*
 * Immutable ResourceInfo holding the last-modified time and content length given at construction.
 * UrlHelper builds it from a connection's header values.
 */
package obtator.jutils;

final class SimpleResourceInfo implements ResourceInfo {

	final long lastModified;
	final long contentLength;
	
	SimpleResourceInfo(long lastModified, long contentLength) {
		this.lastModified = lastModified;
		this.contentLength = contentLength;
	}
	
	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public long getContentLength() {
		return contentLength;
	}
	
}
