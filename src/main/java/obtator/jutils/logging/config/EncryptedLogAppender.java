/*
 * Log4j appender that writes layout bytes to an encrypted log file and can switch to a fresh file
 * on demand. The constructor opens the first file, append writes to the current stream, rollover
 * purges old files and swaps in a new stream, and stop closes it. All of these synchronize on the
 * appender, so a swap never interleaves with a write or a flush.
 */
package obtator.jutils.logging.config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Path;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import obtator.jutils.FileUtils;
import obtator.jutils.ibgzenc.EncryptingOutputStream;
import obtator.jutils.logging.LogFileType;
import obtator.jutils.logging.LogFiles;

public class EncryptedLogAppender extends AbstractAppender {


    private final Path logDirectory;
    private final LogFileType logFileType;
    private final String logName;
    private final byte[] encryptionKey;

    private OutputStream output;


    public EncryptedLogAppender(String name,
                                Layout<? extends Serializable> layout,
                                Path logDirectory, LogFileType logFileType,
                                String logName, byte[] encryptionKey) throws IOException {
        super(name, null, layout, true, Property.EMPTY_ARRAY);

        this.logDirectory = logDirectory;
        this.logFileType = logFileType;
        this.logName = logName;
        this.encryptionKey = encryptionKey;

        output = createStream();
    }



    @Override
    public synchronized void append(LogEvent event) {
        String[] args = LoggingConfig.getStateArgs();

        // Without state arguments, events are written only while the appender is started, and
        // empty layout output is skipped. With state arguments, the layout still runs but nothing
        // is written.
        if (args != null || isStarted()) {

            final byte[] bytes = getLayout().toByteArray(event);
            if (args == null && bytes.length > 0) {
                try {
                    output.write(bytes);
                } catch (IOException ex) {
                    // A failed write goes to the appender's error handler and the event is
                    // dropped, not retried.
                    error("Error appending event.", event, ex);
                }
            }
        }
    }

    @Override
    public synchronized void start() {
        String[] args = LoggingConfig.getStateArgs();
        // Without state arguments, a repeated start or stop returns early, so the debug message
        // and the base transition run once per state change.
        if (args == null) {
            if (isStarted()) {
                return;
            }
            LOGGER.debug("Starting '{}' appender...", getName());
        }

        super.start();
    }

    @Override
    public synchronized void stop() {
        String[] args = LoggingConfig.getStateArgs();
        if (args == null) {
            if (isStopped()) {
                return;
            }
            LOGGER.debug("Stopping '{}' appender...", getName());
        }

        // The stream is closed before the base stop marks the appender stopped; a close failure is
        // logged and stopping goes on.
        try {
            output.close();
        } catch (IOException ex) {
            LOGGER.catching(ex);
        }
        super.stop();
    }


    public synchronized void flush() {
        String[] args = LoggingConfig.getStateArgs();
        if (args != null || output != null) {
            try {
                (args != null ? output : output).flush();
            } catch (IOException ex) {
                LOGGER.catching(ex);
            }
        }
    }


    public synchronized void rollover() {
        String[] args = LoggingConfig.getStateArgs();
        if (args == null) {
            if (output == null || isStopped()) {
                return;
            }
            LOGGER.debug("Starting a rollover...");
        }

        // purge old logs
        try {
            // Purging runs first, and its failure does not stop a new file from being opened; 7 is
            // passed to LogFiles unchanged.
            LogFiles.purgeLogs(logDirectory, logFileType, 7);
        } catch (IOException ex) {
            LOGGER.catching(ex);
        }

        // create a new output stream
        try {
            // The new stream is opened before the old one is closed. If opening fails, the
            // appender keeps writing to the previous file.
            OutputStream newOutput = createStream();
            FileUtils.closeStream(output);
            output = newOutput;
        } catch (IOException ex) {
            LOGGER.catching(ex);
        }
    }


    private synchronized OutputStream createStream() throws IOException {
        // Each call asks LogFiles for a new file, so every rollover produces a separate file in
        // logDirectory.
        Path log = LogFiles.createLogFile(logDirectory, logFileType, logName);

        LOGGER.debug("Creating a new output stream [logFile={}]...", log.toAbsolutePath());

        return new EncryptingOutputStream(new FileOutputStream(log.toFile()), encryptionKey, logName);
    }

}
