package obtator.download.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.stream.Stream;

import obtator.jutils.FileUtils;
import obtator.jutils.ResourceInfo;
import obtator.jutils.UrlHelper;

/**
 * Represents the local info about a file.
 */
class LocalJarFile implements DownloadableFile {
	/**
	 * The name of the local file.
	 */
	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public File getJarsDir() {
		return JarManager.getJarsDir(owner);
	}

	@Override
	public String getDataFolder() {
		return JarManager.getDataFolder(owner);
	}

	/**
	 * Retrieves the remote size of the file,
	 * fetching the remote info first if needed.
	 */
	@Override
	public long getRemoteSize() {
		fetchRemoteInfo(false);
		return remoteSize;
	}

	@Override
	public long getRemoteLastModified() {
		fetchRemoteInfo(false);
		return remoteLastModified;
	}

	/**
	 * Constructs the LocalFile.
	 *
	 * @param jarManager     the owning jar manager
	 * @param baseUrl        the base URL of the remote file
	 * @param remotePath     the remote path
	 * @param useCurrentTime whether the current time is used as the last modified time
	 * @param skipDownload   whether the download of this file is disabled
	 */
	public LocalJarFile(
			JarManager jarManager,
			URL baseUrl,
			String remotePath,
			boolean useCurrentTime,
			boolean skipDownload) {
		this.owner = jarManager;
		url = baseUrl;
		this.remotePath = remotePath;
		fileName = new File(remotePath).getName();
		remoteSize = -1;
		this.useCurrentTime = useCurrentTime;
		this.skipDownload = skipDownload;
	}

	/**
	 * Retrieves the local file and caches it. If the download is disabled,
	 * an existing file matching the name is looked up. Otherwise the remote
	 * info is fetched if needed and the last modified time is put into the name.
	 */
	@Override
	public File getLocalFile() {
		File cachedFile = localFile;
		if (cachedFile == null) {
			String name = null;
			if (skipDownload) {
				name = findMatchingFileName();
			}
			else {
				fetchRemoteInfo(false);
				name = fileName;
				String extension = getDataFolder();
				if (remoteLastModified > 0) {
					name = FileUtils.replaceBaseName(name,
							FileUtils.getBaseName(name) + "_" + remoteLastModified);
				}
				if (extension != null) {
					name = FileUtils.replaceExtension(name, extension);
				}
			}
			localFile = new File(getJarsDir(), name);
		}
		return localFile;
	}

	/**
	 * Retrieves the URL of the remote file.
	 *
	 * @return the URL of the remote file or null if the URL is invalid.
	 */
	@Override
	public URL getRemoteUrl() {
		try {
			return UrlHelper.resolveUrl(url, remotePath);
		}
		catch (MalformedURLException e) {
			JarManager.getLogger().catching(e);
			return null;
		}
	}

	/**
	 * @return is download allowed for file?
	 */
	@Override
	public boolean isDownloadEnabled() {
		return !skipDownload;
	}

	/**
	 * Fetches the last modified time and the size of the remote file,
	 * unless both are already known or the info was already fetched and
	 * <code>force</code> is <code>false</code>. Falls back to a local file
	 * if no remote info is found.
	 */
	public void fetchRemoteInfo(boolean force) {
		if (remoteLastModified > 0 && remoteSize > 0) {
			return;
		}

		if (force || !remoteInfoFetched) {
			remoteInfoFetched = true;

			ResourceInfo fileInfo = UrlHelper.getResourceInfo(getRemoteUrl());
			if (fileInfo != null && fileInfo.getLastModified() != 0) {
				remoteLastModified = useCurrentTime ? System.currentTimeMillis() : fileInfo.getLastModified();
				remoteSize = fileInfo.getContentLength();
				return;
			}

			DataFileScanner dfs = new DataFileScanner(JarManager.getJarsDir(owner), fileName);
			if (dfs.getLastModified() > 0) {
				JarManager.getLogger().info("JarFileInfo: remote info could not be found for " + getRemoteUrl() + ", using locally found file: " + dfs.getLatestFile());
				fileInfo = dfs;
			}
			else {
				JarManager.getLogger().warn("JarFileInfo: remote info could not be found for " + remotePath + " and no local file was found.");
				fileInfo = dfs;
			}

			remoteLastModified = useCurrentTime ? System.currentTimeMillis() : fileInfo.getLastModified();
			remoteSize = fileInfo.getContentLength();
		}
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("LocalFile:").append(getLocalFile());
		stringBuffer.append(", RemoteFile:").append(getRemoteUrl());
		stringBuffer.append(", Modified:").append(getRemoteLastModified());
		stringBuffer.append(", Size:").append(getRemoteSize());
		return stringBuffer.toString();
	}

	private String findMatchingFileName() {
		String dstFileName;

		dstFileName = fileName;

		String prefix = FileUtils.getBaseName(fileName);
		final PathMatcher pm = FileSystems.getDefault().getPathMatcher("glob:" + prefix + "_*." + getDataFolder());

		try (Stream<Path> files = Files.walk(JarManager.getJarsDir(owner).toPath(), 1)) {
			dstFileName = files
					.filter(path -> matchesGlobFile(pm, path))
					.findFirst()
					.orElse(Paths.get(fileName)).getFileName().toString();
		}
		catch(IOException e) {
			JarManager.getLogger().catching(e);
		}

		return dstFileName;
	}

	private static boolean matchesGlobFile(final PathMatcher pm, Path path) {
		boolean matches = false;
		if (Files.isRegularFile(path)) {
			matches = pm.matches(path.getFileName());
		}
		return matches;
	}

	private final URL url;
	private final String remotePath;
	/**
	 * The local file.
	 */
	private File localFile;
	private long remoteLastModified;
	/**
	 * The size of the remote file.
	 */
	private long remoteSize;
	/**
	 * Is the remote info fetched already?
	 */
	private boolean remoteInfoFetched;
	private final String fileName;
	/**
	 * The local jar manager.
	 */
	final JarManager owner;
	private final boolean useCurrentTime;
	private final boolean skipDownload;
}
