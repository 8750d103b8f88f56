package obtator.download.util;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;
import obtator.jutils.FileUtils;

public class JarManager {

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public JarManager() {
        jarsDir = new File(ClientConfig.getInstallDir(), JARS_FOLDER_NAME);
        dataFolderName = DATA_FOLDER_NAME;
    }

    /**
     * Adds a remote file to the list of the known remote files
     * and resets the class loader.
     *
     * @param baseUrl the base URL of the remote file
     * @param relativeUrl the path of the remote file relative to the base URL
     * @param useCurrentTime whether the current time is used as the last modified time
     * @param skipDownload whether the download of this file is disabled
     */
    public void addFile(URL baseUrl, String relativeUrl, boolean useCurrentTime, boolean skipDownload) {
        classLoader = null;
        LocalJarFile jarFileInfo = new LocalJarFile(this, baseUrl, relativeUrl, useCurrentTime, skipDownload);
        files.add(jarFileInfo);
    }

    /**
     * @return is everything up-to-date?
     */
    public boolean isUpToDate() {
        return getOutdatedFiles(false).isEmpty();
    }

    public boolean isUpToDateRelaxed() {
        return getOutdatedFiles(true).isEmpty();
    }

    public List<DownloadableFile> getFiles() {
        List<DownloadableFile> list = files != null ? new ArrayList<>(files) : new ArrayList<>();
        return list;
    }

    public List<DownloadableFile> getFilesToUpdate() {
        return getOutdatedFiles(false);
    }

    /**
     * @return returns the list of the files, which need to be updated.
     */
    public List<DownloadableFile> getOutdatedFiles(boolean relaxedRemoteFileSize) {
        LOG.info("Checking which local files need to be updated [relaxedRemoteFileSize: {}]...", relaxedRemoteFileSize);
        List<DownloadableFile> filesForUpdate = new ArrayList<>();
        for (LocalJarFile file : files) {
            if (!file.isDownloadEnabled()) {
                LOG.warn("Skipping '{}' (download disabled)...", file.getFileName());
                continue;
            }

            File localFile = file.getLocalFile();

            boolean updateRequired = true;
            if (localFile.exists()) {
                long remoteSize = file.getRemoteSize();
                long localSize = localFile.length();
                if (relaxedRemoteFileSize) {
                    file.fetchRemoteInfo(true);
                    remoteSize = file.getRemoteSize();
                    // an unknown remote size does not require an update
                    updateRequired = remoteSize > 0 && remoteSize != localSize;
                } else {
                    updateRequired = remoteSize != localSize;
                }
            }

            if (updateRequired) {
                LOG.info("'{}' needs to be updated.", localFile.getAbsolutePath());
                filesForUpdate.add(file);
            }
        }
        LOG.info("{} file(s) need to be updated.", filesForUpdate.size());
        return filesForUpdate;
    }

    /**
     * @return does every file have a local copy, of the remote size where that is known?
     */
    public boolean areAllFilesAvailable() {
        for (DownloadableFile f : files) {
            File localFile = f.getLocalFile();
            if (!localFile.exists()) {
                return false;
            }
            long remoteSize = f.getRemoteSize();
            if (remoteSize > 0 && remoteSize != localFile.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the current status to the output stream.
     *
     * @param out the output stream.
     */
    public void printStatus(PrintStream out) {
        try {
            out.println("Listing of: " + jarsDir);
            FileUtils.listDirectory(out, jarsDir);

            for (DownloadableFile f : files) {
                File localFile = f.getLocalFile();
                boolean ok = localFile.exists();
                if (ok) {
                    long remoteSize = f.getRemoteSize();
                    long localSize = localFile.length();
                    if (remoteSize > 0) {
                        ok = remoteSize == localSize;
                        if (!ok) out.println("  Local file " + localFile + " exists but has wrong size" +
                                ", local=" + localSize +
                                ", remote=" + remoteSize);
                    }
                } else {
                    out.println("  Local file " + localFile + " does not exist");
                }
            }
        } catch (Throwable t) {
            LOG.catching(t);
        }
    }

    public void resetClassLoader() {
        classLoader = null;
    }

    public boolean isClassLoaderReady() {
        return classLoader != null;
    }

    public ClassLoader getOrCreateClassLoader() {
        if(classLoader == null) {
            ArrayList<URL> urls = new ArrayList<>();
            for (DownloadableFile jf : files) {
                try {
                    urls.add(jf.getLocalFile().toURI().toURL());
                } catch (MalformedURLException e) {
                    LOG.catching(e);
                }
            }

            classLoader = createClassLoader(urls.toArray(new URL[urls.size()]));
        }
        return classLoader;
    }

    /**
     * Creates the class loader.
     *
     * @param urls urls to load from.
     */
    public static ClassLoader createClassLoader(URL[] urls) {
        LOG.info("getTWSClassLoaderAndInitThreads(): [urls={}].", Arrays.toString(urls));
        ClassLoader localClassLoader = newURLClassLoader(urls);
        setEventThreadLoader(localClassLoader);
        propagateLoaderToThreads(localClassLoader);
        return localClassLoader;
    }

    /**
     * Initializes the current thread.
     *
     * @param name the name for the current thread
     */
    public static void initThread(String name) {
        Thread.currentThread().setName(name);
        try {
            URLConnection.setDefaultAllowUserInteraction(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new URL class loader which loads classes from the urls.
     *
     * @param urls urls to load from.
     * @return class loader
     */
    private static ClassLoader newURLClassLoader(URL[] urls) {
        try {
            System.setSecurityManager(null);
        } catch (Exception e) {
            LOG.error("Unable to set security manager for TWS", e);
        }
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        return new URLClassLoader(urls, parent);
    }

    /**
     * Sets the loader on the event dispatch thread.
     *
     * @param classLoader the class loader to set
     */
    private static void setEventThreadLoader(final ClassLoader classLoader) {
        if (SwingUtilities.isEventDispatchThread()) {
            Thread.currentThread().setContextClassLoader(classLoader);
        } else {
            try {
                SwingUtilities.invokeAndWait(new ClassLoaderInitTask(classLoader));
            } catch (Exception e) {
                LOG.catching(e);
            }
        }
    }

    private static void propagateLoaderToThreads(ClassLoader classLoader) {
        ThreadGroup currentThreadGroup = Thread.currentThread().getThreadGroup();
        int activeCount = currentThreadGroup.activeCount();
        while (true) {
            Thread[] threads = new Thread[activeCount + 5];
            int count = currentThreadGroup.enumerate(threads);
            if (count >= threads.length) {
                activeCount += 5;
            } else {
                for (int i = 0; i < count; i++) {
                    Thread thread = threads[i];
                    if (thread.getName().startsWith("JTS")) {
                        thread.setContextClassLoader(classLoader);
                    }
                }
                return;
            }
        }
    }

    private ClassLoader classLoader;
    private static final String DATA_FOLDER_NAME = "dat";
    public static final String JARS_FOLDER_NAME = "jars";
    /**
     * The logger.
     */
    private static final Logger LOG = LogManager.getLogger(JarManager.class);
    private final File jarsDir;
    private final ArrayList<LocalJarFile> files = new ArrayList<>();
    private final String dataFolderName;

    public static void setArgs(String[] args) {
        JarManager.args = (args);
    }

    public static String[] getArgs() {
        return args;
    }

    private static String[] args = new String[4];

    static File getJarsDir(JarManager jarManager) {
        return jarManager.jarsDir;
    }

    static String getDataFolder(JarManager jarManager) {
        return jarManager.dataFolderName;
    }

    static Logger getLogger() {
        return LOG;
    }
}
