/*
 * ResourceInfo that reports zero for both the last-modified time and the content length.
 */
package obtator.jutils;

final class EmptyResourceInfo implements ResourceInfo {
	@Override
	public long getLastModified() {
		return 0L;
	}

	@Override
	public long getContentLength() {
		return 0L;
	}
}
