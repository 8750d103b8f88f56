package obtator.jutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import obtator.iserver.ServerState;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.PathResolver;
import obtator.jsetting.AppSettings;
import obtator.jutils.ibgzenc.EncryptingOutputStream;

/**
 * This class provides a centralized location for opening, writing and closing Output streams.
 * It disassociates the objects used to write to a file from the file name.
 * <p>
 * This allows writing to an output stream by the name of that stream, as well as having multiple
 * streams for a single file.  it also allows qualifying an io stream by a particular key.
 */
public class FileAccessor {

    /**
     * Receives the status lines of {@link #registerListener(Listener)}.
     */
    public interface Listener {
        void onLine(String line);
    }

    /*
    This implementation maps an Object (the key) to an IoHandle.
     */
    private final Map<Object, IoHandle> handles;
    private final String lineSeparator;
    private final NamedThread shutdownThread;
    private static final FileAccessor INSTANCE = new FileAccessor();

    /**
     * The file accessor is designed as a singleton.
     * @return The single instance of the {@code FileAccessor}.
     */
    public static FileAccessor getInstance() {
        return INSTANCE;
    }

    /** Return the io handle associated with the given key */
    private IoHandle findHandle (Object key) {
        return handles.get (key);
    }

    /**
     * Closes whatever object is associated with the specified key.  If no object
     * is associated with the key, no method is performed.  The object is then
     * cleared from its handle.
     * <p>
     * This should only be called once the object is no longer being used, or
     * this will cause a full close to occur.
     *
     * @param ioObjectKey the io object key
     * @return true - if there was an object associated with this key that was
     * closed, or whose close failed.
     */
    public boolean close(Object ioObjectKey) {
        IoHandle handle = findHandle (ioObjectKey);
        Object object;
        // A key that was never opened, or whose object was already closed, reports false; repeated
        // closes are harmless because the handle is cleared afterwards.
        if (handle == null || (object = handle.getObject()) == null) {
            return false;
        }
        try {
            boolean closed = false;
            // OutputStream is tested before Writer, so an object that is neither is left open and
            // only logged, and the call still returns false.
            if (object instanceof OutputStream) {
                ((OutputStream) object).close();
                closed = true;
            } else if (object instanceof Writer) {
                ((Writer) object).close();
                closed = true;
            } else {
                AppLog.logWarning("Unexpected ioObject type:" + object.getClass());
            }
            return closed;
        } catch (Exception ex) {
            AppLog.logErrorThrowable (ex);
            // A failed close still counts as closed, and the finally block drops the object either
            // way, so the handle never keeps a stream whose close threw.
            return true;
        }
        finally {
            /* The handle no longer refers to the closed object. */
            handle.setObject (null);
        }
    }

    /**
     * Return the operating system line separator used to separate lines.
     */
    public String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * Hidden singleton constructor.  It initializes the line separator and the
     * task to invoke upon shutdown.
     */
    private FileAccessor() {
        // Hashtable synchronizes each call, so the map may be read by the shutdown hook while
        // other threads open or release handles.
        handles = new Hashtable<>(10);
        lineSeparator = System.getProperty("line.separator");
        // The hook keeps this instance reachable until exit and closes every handle still
        // registered at normal termination.
        shutdownThread = new NamedThread(new CloseAllTask(this), "FileAccessor-Shutdown");
        Runtime.getRuntime().addShutdownHook(shutdownThread);
    }

    /**
     * Implementation for {@code  openOutputSream()} and {@code openWriter()},
     * which gives an IoHandle for the specified key and file name.  If the iohandle
     * has a different filename, its object is closed and cleared.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file writer or output stream to open.
     * @param ioObject passed if it is created outside; it is added to the handle
     *                 when not null.
     * @return The new or existing io handle .
     */
    private IoHandle openHandle(Object ioObjectKey, String fileName,
                                 Object ioObject) {
        IoHandle handle = findHandle (ioObjectKey);
        if (handle == null) {
            // The handle is registered under the key before any stream exists, so a failed open
            // afterwards still leaves an empty handle in the map.
            handle = new IoHandle(null);
            handles.put(ioObjectKey, handle);
        }
        if (ioObject != null) {
            handle.addReference(ioObject);
        }
        String handleName = handle.getName();
        // A handle with no recorded name has never held an opened file, so there is nothing to
        // compare and nothing to close.
        if (handleName == null) {
            return handle;
        }
        boolean sameName = handleName.equals (fileName);
        if (sameName) {
            return handle;
        }
        /* Now, we're working with the new file.  close the old one. */
        close(ioObjectKey);
        return handle;
    }

    /**
     * This merely checks to see if the object associated with {@code ioObjectKey}
     * is already open.  If so, it is closed.
     * @param ioObjectKey  IO object key
     */
    public void release(Object ioObjectKey) {
        // An unknown key is only logged, since close already treats it as a no-op.
        boolean found = handles.containsKey(ioObjectKey);
        if (!found) {
            AppLog.logInfo("No IO Object with key:" + ioObjectKey);
        }
        close(ioObjectKey);
    }

    /**
     * This opens the passed file name as an {@code OutputStream}.
     * If the key already exists, but the associated file name is different, it is
     * closed and a new one opened.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @return An {@code OutputStream} that can be used to write to the file.
     */
    public OutputStream openOutputStream(Object ioObjectKey, String fileName)
            throws IOException {
        return openOutputStream(ioObjectKey, fileName, null, false);
    }

    /**
     * This opens the passed file name as an {@code OutputStream} for appending.
     *
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @return An {@code OutputStream} that can be used to write to the file.
     */
    public OutputStream openAppendingOutputStream(Object ioObjectKey, String fileName)
            throws IOException {
        return openOutputStream(ioObjectKey, fileName, null, true);
    }
    /**
     * This opens the passed file name as an {@code OutputStream}.
     * If the key already exists, but the associated file name is different, it is
     * closed and a new one opened.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @param ioObject passed if it is created outside; it is added to the handle
     *                 when not null.
     * @return An {@code OutputStream} that can be used to write to the file.
     */
    public OutputStream openOutputStream(Object ioObjectKey, String fileName,
                                         Object ioObject, boolean append) throws IOException {
        IoHandle handle = openHandle(ioObjectKey, fileName, ioObject);
        // The cast assumes the key was opened as a stream; a key first used for a writer fails
        // here with ClassCastException.
        OutputStream outputStream = (OutputStream) handle.getObject();
        if (outputStream != null) {
            // already opened. return it:
            handle.addName(fileName);
            return outputStream;
        }
        /* write encrypted files when not running, not appending and encryption is enabled */
        if (!ServerState.getBridge().isRunning()) {
            LoginSession settings = AppSettings.getInstance();
            if (!append && settings.isEncrypted()) {

                String outputDir = settings.getConfig().getDirectory();
                outputDir = PathResolver.resolvePath(outputDir);

                Path configDirectoryPath = Paths.get(outputDir);
                // Only the last path element of fileName is kept, so an encrypted file always
                // lands in the configured directory whatever folder was given; for example
                // "a/b/x.cfg" becomes "<configDir>/x.cfg".
                Path path = Paths.get(fileName).getFileName();

                // The handle still records the original fileName, so a later open with the same
                // name reuses this stream even though it writes elsewhere.
                outputStream = new FileOutputStream(configDirectoryPath.resolve(path).toFile());
                outputStream = new EncryptingOutputStream(outputStream,
                        settings.getWriterVersion(),
                        settings.getMinReaderVersion());
            }
        }
        if (outputStream == null) {
            // The append flag chooses between appending to the file and truncating it; it also
            // disables encryption above.
            outputStream = new FileOutputStream(fileName, append);
        }
        handle.setObject(outputStream);
        // The name is recorded only after a successful open, so openHandle can later detect a
        // change of file for this key.
        handle.addName(fileName);
        return outputStream;
    }

    /**
     * This opens the passed file name as a {@code PrintWriter}.
     * If the key already exists, but the associated file name is different, it is
     * closed and a new one opened.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @return An {@code PrintWriter} that can be used to write to the file.
     */
    public PrintWriter openWriter(Object ioObjectKey, String fileName)
            throws IOException {
        return openWriter(ioObjectKey, fileName, null);
    }

    /**
     * This opens the passed file name as a {@code PrintWriter}.
     * If the key already exists, but the associated file name is different, it is
     * closed and a new one opened.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @param ioObject passed if it is created outside; it is added to the handle
     *                 when not null.
     * @return An {@code PrintWriter} that can be used to write to the file.
     */
    public PrintWriter openWriter(Object ioObjectKey, String fileName,
                                  Object ioObject) throws IOException {
        return openWriter(ioObjectKey, fileName, ioObject, null);
    }

        /**
         * This opens the passed file name as a {@code PrintWriter}.
         * If the key already exists, but the associated file name is different, it is
         * closed and a new one opened.
         * @param ioObjectKey A key to further qualify the name of an IO object that
         *                    is associated with a file name.  This is used
         *                    primarily to have duplicate streams for the same file, without
         *                    having conflicts.  If it is expected that the stream is unique,
         *                    will pass the file name instead.
         * @param fileName The name of the file to open.
         * @param ioObject passed if it is created outside; it is added to the handle
         *                 when not null.
         * @param newFileCreated If not null, set to true when the file already existed
         *                       or a writer was already open.
         * @return An {@code PrintWriter} that can be used to write to the file.
         */
    public PrintWriter openWriter(Object ioObjectKey, String fileName,
                                  Object ioObject, AtomicBoolean newFileCreated) throws IOException {
        // The default factory appends to an existing file rather than truncating it.
        return openWriterWith(ioObjectKey, fileName, ioObject, newFileCreated, FileAccessor::createAppendingWriter);
    }

    /** Returns true if a writer is already open for the given handle */
    public boolean hasWriter(Object ioObjectKey, String fileName, Object ioObject) {
        // This goes through openHandle, so asking about a different file name closes the stream
        // held for the key and creates a handle for an unknown key.
        var handle = openHandle(ioObjectKey, fileName, ioObject);
        // The cast fails with ClassCastException if the key holds an OutputStream.
        return ((PrintWriter) handle.getObject()) != null;
    }
    /**
     * This opens the passed file name as a {@code PrintWriter}.
     * If the key already exists, but the associated file name is different, it is
     * closed and a new one opened.
     * @param ioObjectKey A key to further qualify the name of an IO object that
     *                    is associated with a file name.  This is used
     *                    primarily to have duplicate streams for the same file, without
     *                    having conflicts.  If it is expected that the stream is unique,
     *                    will pass the file name instead.
     * @param fileName The name of the file to open.
     * @param ioObject passed if it is created outside; it is added to the handle
     *                 when not null.
     * @param newFileCreated If not null, set to true when the file already existed
     *                       or a writer was already open.
     * @param createFromName always creates a new PrintWriter for this filename.
     * @return An {@code PrintWriter} that can be used to write to the file.
     */
    public PrintWriter openWriterWith (Object ioObjectKey, String fileName,
                                       Object ioObject, AtomicBoolean newFileCreated, WriterFactory<String, PrintWriter ,IOException> createFromName) throws IOException {
        IoHandle handle = openHandle(ioObjectKey, fileName, ioObject);
        PrintWriter writer = (PrintWriter) handle.getObject();
        if (writer == null) {
            //
            // no configured output stream for the given file, create it.
            //
            if (newFileCreated != null && new File(fileName).exists()) {
                newFileCreated.set(true);
            }
            // If the factory throws, the handle stays registered with no object, and the next call
            // tries again.
            writer = createFromName.create(fileName);

            handle.setObject(writer);
        } else if (newFileCreated != null) {
            // An already open writer also sets the flag, since its file necessarily exists.
            newFileCreated.set(true);
        }
        handle.addName(fileName);
        return writer;
    }

        /**
         * Dumps the {@code FileAccessor} table to the given listener.
         * @param listener The receiver of the log lines which comprise the status of the
         *                 file accessor including all of its handles.
         */
    public void registerListener(Listener listener) {
        // The map is passed as is, so the listener sees live entries rather than a snapshot.
        CollectionUtils.logMap(handles, "FileAccessor Map", listener);
    }

    /**
     * FileWriter uses the platform default charset, and PrintWriter here does not flush
     * automatically.
     */
    private static PrintWriter createAppendingWriter(String fileName) throws IOException {
        return new PrintWriter(new FileWriter(fileName, true));
    }

    /** Gives {@link CloseAllTask} access to the handles map. */
    static Map<Object, IoHandle> getHandles(FileAccessor accessor) {
        // The live map is returned, so the caller must copy it before iterating while closing.
        return accessor.handles;
    }

    /** Gives {@link CloseAllTask} access to the handle lookup. */
    static IoHandle findHandle(FileAccessor accessor, Object key) {
        return accessor.findHandle(key);
    }
}
