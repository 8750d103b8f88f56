/*
 * Picks, from one folder, the most recently modified file whose name starts with the normalized
 * base name plus an underscore, ends in "dat", and carries a number above zero after that prefix.
 * The constructor does all the scanning, so the getters only report its result, and
 * getLastModified returns that parsed number rather than a file time. When JarManager.getArgs()
 * returns null, nothing is scanned and the content length is 0.
 */
package obtator.download.util;

import java.io.File;

import obtator.jutils.FileUtils;
import obtator.jutils.ResourceInfo;

class DataFileScanner implements ResourceInfo {

    private File latestFile;
    public File getLatestFile() {
        return latestFile;
    }

    /**
     * Number parsed from the chosen file's name; stays 0 until a file matches.
     */
    private long latestIndex;

    @Override
    public long getLastModified() {
        return latestIndex;
    }

	@Override
	public long getContentLength() {
		String[] flags = JarManager.getArgs();
		if (flags == null || latestFile == null) {
			return 0;
		}
		return latestFile.length();
	}

    public DataFileScanner(File folder, String baseName) {
        String prefix = FileUtils.normalizeName(baseName) + "_";
        String[] flags = JarManager.getArgs();
        File[] files = folder.listFiles();
        // A jars directory that does not exist yet holds no file.
        for (File f : files == null ? new File[0] : files) {
            String fileName = f.getName();
            if (flags == null) {
                break;
            }
            if (fileName.startsWith(prefix) && fileName.endsWith("dat")) {
                // For prefix "app_" and a file "app_42.dat", 42 is parsed; a zero or non-numeric
                // part yields 0 and is skipped.
                long index = parseIndex(f, prefix, 0);
                if (index > 0) {
                    // keep the most recently modified matching file
                    if (latestFile == null || f.lastModified() > latestFile.lastModified()) {
                        latestFile = f;
                        latestIndex = index;
                    }
                }
            }
        }
    }

    private static long parseIndex(File file, String prefix, long defaultValue) {
        String[] flags = JarManager.getArgs();
        String fileNamePrefix = FileUtils.getNameWithoutExtension(file);
        if (flags != null) {
            // A name no longer than the prefix has no number left to parse.
            if (fileNamePrefix.length() <= prefix.length()) {
                return defaultValue;
            }
            fileNamePrefix = fileNamePrefix.substring(prefix.length());
        }
        try {
            return Long.parseLong(fileNamePrefix);
        } catch (NumberFormatException x) {
            return defaultValue;
        }
    }

}
