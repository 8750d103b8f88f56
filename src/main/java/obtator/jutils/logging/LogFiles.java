package obtator.jutils.logging;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.jutils.ibgzenc.HeaderReader;

/**
 * Utility class for all log files.
 *
 */
public class LogFiles {

	private static final Logger logger = LogManager.getLogger(LogFiles.class);
    
    public static final String TIMESTAMP_FORMAT = "yyyyMMdd.HHmmss";
    
    private LogFiles() {}

    /**
     * Returns a set of the paths of the logs for the given log file type and key ID
     * that were last modified today.
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logFileType The log file type of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @return A set of the paths of the logs that were last modified today
     * for the given log file type and key ID, or an empty set if there was a problem
     * accessing the relevant files.
     */
    public static Set<Path> findLogs(Path dir, LogFileType logFileType, String logKeyId) {
        return findLogs(dir, EnumSet.of(logFileType), logKeyId);
    }
    
    /**
     * Returns a set of the paths of the logs for the given log file types and key ID
     * that were last modified today.
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logTypes The log file types of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @return A set of the paths of the logs that were last modified today
     * for the given log file types and key ID, or an empty set if there was a problem
     * accessing the relevant files.
     */
    public static Set<Path> findLogs(Path dir, EnumSet<LogFileType> logTypes, String logKeyId) {
    	Set<Path> files = Collections.emptySet();
        try {
            files = findLogsWithinDays(dir, logTypes, logKeyId, 1);
        } catch (IOException e) {
            logger.catching(e);
        }
        return files;
    }
    
    /**
     * Returns a set of the paths of the logs for the given
     * log file type that have a modified date on the given date.
     * File names are matched against the glob
     * <tt>&lt;prefix&gt;*&lt;extension&gt;</tt> of the log file type.
     * 
     * <br><br>If no logs exist for the date supplied, or the directory
     * could not be listed, an empty set is returned.
     *   
     * @param dir The directory to search. Must be a directory.
     * @param logFileType The log file type of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @param date The date for which the logs were created.
     * @throws NullPointerException <tt>date</tt> is <tt>null</tt>.
     * @return The logs that were last modified on the given date.
     */
    public static Set<Path> findLogsOnDate(Path dir, LogFileType logFileType, String logKeyId, LocalDate date) {
        return findLogsOnDate(dir, EnumSet.of(logFileType), logKeyId, date);
    }
    
    /**
     * Returns a set of the paths of the logs for the given date and
     * a log file type in the set <tt>logTypes</tt> that have a modified date on the given date.
     * File names are matched against the glob
     * <tt>&lt;prefix&gt;*&lt;extension&gt;</tt> of each log file type.
     * 
     * <br><br>If no logs exist for the date supplied, or the directory
     * could not be listed, an empty set is returned.
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logTypes The set of log file types for which to include logs.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @param date The date for which the logs were created.
     * @throws NullPointerException <tt>date</tt> is <tt>null</tt>.
     * @return The logs that were last modified on the given date.
     */
    public static Set<Path> findLogsOnDate(Path dir, EnumSet<LogFileType> logTypes, String logKeyId, LocalDate date) {
    	Objects.requireNonNull(date, "date is null");
        Set<Path> files = Collections.emptySet();
        try {
            try (Stream<Path> listing = Files.list(dir)) {
                files = listing
                        .filter(dateFilter(date))
                        .filter(typeFilter(logTypes, logKeyId))
                        .collect(Collectors.toSet());
            }
        } catch (IOException e) {
            logger.catching(e);
        }
        return files;
    }
    
    /**
     * Returns a set of the paths of the logs for the given log file type that were created
     * during the last week.
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logFileType The log file type of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @return A set of the paths of the logs for the given log file type that were created
     * during the last week. If there was a problem accessing the relevant files,
     * an empty set is returned.
     */
    public static Set<Path> findLogsFromLastWeek(Path dir, LogFileType logFileType, String logKeyId) {
        return findLogsFromLastWeek(dir, EnumSet.of(logFileType), logKeyId);
    }
    
    /**
     * Returns a set of the paths of the logs for the given log file types that were created
     * during the last week.
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logTypes The log file types of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @return A set of the paths of the logs for the given log file types that were created
     * during the last week. If there was a problem accessing the relevant files,
     * an empty set is returned.
     */
    public static Set<Path> findLogsFromLastWeek(Path dir, EnumSet<LogFileType> logTypes, String logKeyId) {
        Set<Path> files = Collections.emptySet();
        try {
            files = findLogsWithinDays(dir, logTypes, logKeyId, 7);
        } catch (IOException e) {
            logger.catching(e);
        }
        return files;
    }

    /**
     * Returns a set of the paths of the logs for the given log file types, key ID
     * and number of days that were last modified on or after the start of the day
     * <tt>days - 1</tt> days ago
     * ({@link LocalDate#now()}{@link LocalDate#atStartOfDay()} minus <tt>days - 1</tt>).
     * 
     * @param dir The directory to search. Must be a directory.
     * @param logTypes The log file types of the logs to include.
     * @param logKeyId The ID of the key used to encrypt the logs.
     * @param days The number of days (including today) for which logs may be included.
     * @return A set of paths of the logs for the given log file types and number of days.
     * Files whose timestamp could not be read are left out.
     * @throws IOException An I/O error occurs.
     * @throws NullPointerException <tt>dir</tt> is <tt>null</tt>.
     * @throws IllegalArgumentException <tt>days</tt> is less than 1.
     */
    public static Set<Path> findLogsWithinDays(Path dir, EnumSet<LogFileType> logTypes, String logKeyId, int days)
    throws IOException {
        Objects.requireNonNull(dir, "dir is null");
        Objects.requireNonNull(dir, "logFileType is null");
        if (days < 1) {
            throw new IllegalArgumentException(String.format("Invalid number of days: %d (< 1)", days));
        }
        Set<Path> files = new HashSet<>();
        // Get all relevant logs in directory
        List<Path> available;
        try (Stream<Path> listing = Files.list(dir)) {
            available = listing
                    .filter(typeFilter(logTypes, logKeyId))
                    .collect(Collectors.toList());
        }
        // Get start of day of minimum threshold (e.g. 1 day will only accept timestamps
        // from the start of today onwards)
        long min = LocalDate.now()
                .atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .minusDays(days - 1)
                .toInstant()
                .toEpochMilli();
        for (Path p : available) {
            try {
                long modified = Files.getLastModifiedTime(p).to(TimeUnit.MILLISECONDS);
                if (modified >= min) {
                    files.add(p);
                }
            } catch (IOException e) {
                logger.catching(e);
            }
        }
        return files;
    }
    
    /**
     * Purges the main logs in the <code>logsDir</code> that are older than seven days.
     * Only encrypted main logs are purged if <code>encryptLogs</code> is set, otherwise
     * only unencrypted main logs. I/O errors are logged and not rethrown.
     * @param logsDir The directory containing the logs.
     * @param isImpl Whether the TWS logs (rather than the gateway logs) are purged.
     * @param encryptLogs Whether the encrypted logs are purged.
     */
    public static void purgeMainLogs(Path logsDir, boolean isImpl, boolean encryptLogs) {
        LogFileType logFile = null;
        /* If encryption is active, only the encrypted files need to be purged.
         * If encryption is not active, only the unencrypted files need to be purged.
         */
        if (encryptLogs) {
            if (isImpl) {
                logFile = LogFileType.TWS_ENCRYPTED;
            }
            else {
                logFile = LogFileType.GATEWAY_ENCRYPTED;
            }
        }
        else {
            if (isImpl) {
                logFile = LogFileType.TWS;
            }
            else {
                logFile = LogFileType.GATEWAY;
            }
        }
        try {
            purgeLogs(logsDir, logFile, 7);
        } catch (IOException e) {
            logger.error("Error purging main logs [tws={},encrypted={}].", isImpl, encryptLogs, e);
        }               
    }
    
    public static void purgeAuditLogs(Path logsDir) {
        try {
            purgeLogs(logsDir, LogFileType.AUDIT_ENCRYPTED, 7);
        } catch (IOException e) {
            logger.error("Error purging encrypted audit logs.", e);
        }
    }
    
    public static void purgeApiLogs(Path logsDir) {
        try {
            purgeLogs(logsDir, EnumSet.of(LogFileType.API, LogFileType.API_ENCRYPTED), 7);
        } catch (IOException e) {
            logger.error("Error purging encrypted API logs.", e);
        }               
    }

    
    /**
     * Deletes logs in <tt>dir</tt> for the type <tt>logType</tt> that were
     * last modified before the last <tt>days</tt> days (24-hour periods starting
     * with today).
     * 
     * @param dir The directory containing the logs. Must be a directory.
     * @param logType The log file type of the logs to delete.
     * @param days The number of days ago for which log files should be
     * left.
     */
    public static void purgeLogs(Path dir, LogFileType logType, int days)
    throws IOException {
        purgeLogs(dir, EnumSet.of(logType), days);
    }
    
    /**
     * Deletes logs in <tt>dir</tt> for types matching in the set <tt>logTypes</tt>
     * that were last modified before the last <tt>days</tt> days (24-hour periods starting
     * with today).
     * 
     * @param dir The directory containing the logs. Must be a directory.
     * @param logTypes The set of log file types to include.
     * @param days The number of days ago for which log files should be
     * left.
     */
    public static void purgeLogs(Path dir, EnumSet<LogFileType> logTypes, int days)
    throws IOException {
    	Objects.requireNonNull(dir, "dir is null");
    	Objects.requireNonNull(dir, "logFileType is null");
    	if (days < 1) {
            throw new IllegalArgumentException(String.format("Invalid number of days: %d (< 1)", days));
        }
        logger.debug("Deleting logs created >= {} day(s) ago [logFileTypes={}]...", days, logTypes);
        // Get all relevant logs in directory
        List<Path> available;
        try (Stream<Path> listing = Files.list(dir)) {
            available = listing
                    .filter(typeFilter(logTypes, ""))
                    .collect(Collectors.toList());
        }
        logger.debug("Checking timestamps [count={},filenames={}]...", available.size(), available);
        // Get start of day of minimum threshold (e.g. - checking for 1 day will only accept timestamps
        // on or after today, at starting at midnight - can be any past day specified with days)
        long min = LocalDate.now()
                .atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .minusDays(days - 1)
                .toInstant()
                .toEpochMilli();
        for (Path p : available) {
            try {
                if (Files.getLastModifiedTime(p).to(TimeUnit.MILLISECONDS) < min) {
                    logger.debug("Deleting '{}'...",p.toAbsolutePath());
                    Files.delete(p);
                }
            } catch (IOException e) {
                logger.catching(e);
            }
        }
    }
    
    /**
     * Creates a log file with the format <tt>&lt;prefix&gt;.&lt;timestamp&gt;.ibgzenc</tt>
     * where <tt>timestamp</tt> is in the form specified by <tt>LogFiles.TIMESTAMP_FORMAT</tt>
     * and represents the local time (i.e. - the time at which the log would be created).
     * If a file with that timestamp already exists, the
     * timestamp will be incremented until a valid timestamp is reached.
     * 
     * <br><br>Any directories required to create the file are also created.
     * 
     * @param dir The directory to create the file in.
     * @param logFileType The type of file to create.
     * @param logKeyId The ID of the key used to encrypt the log; must not be <tt>null</tt>.
     * @throws IOException An I/O error occurs.
     * @return The log file that was created.
     */
    public static Path createLogFile(Path dir, LogFileType logFileType, String logKeyId) throws IOException {
        return createLogFile(dir, logFileType.logPrefix(), logKeyId);
    }
    
    /**
     * Creates a log file with the format <tt>&lt;prefix&gt;.&lt;timestamp&gt;.ibgzenc</tt>
     * where <tt>timestamp</tt> is in the form specified by <tt>LogFiles.TIMESTAMP_FORMAT</tt>
     * and represents the local time (i.e. - the time at which the log would be created).
     * If a file with that timestamp already exists, the
     * timestamp will be incremented until a valid timestamp is reached.
     * 
     * <br><br>Any directories required to create the file are also created.
     * 
     * @param dir The directory to create the file in.
     * @param prefix The prefix to insert into the beginning of the file name.
     * @param accountId The ID of the key used to encrypt the log; must not be <tt>null</tt>.
     * @throws IOException An I/O error occurs.
     * @return The log file that was created.
     */
    public static Path createLogFile(Path dir, String prefix, String accountId) throws IOException{
        Objects.requireNonNull(dir, "dir is null");
    	Objects.requireNonNull(prefix, "logPrefix is null");
        Objects.requireNonNull(accountId, "logKeyId is null");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(LogFiles.TIMESTAMP_FORMAT);
        boolean created = false;
        LocalDateTime time = LocalDateTime.now();
        Path candidate = null;
        // Do not exit loop until successful creation
        Files.createDirectories(dir);
        while (!created) {
            candidate = dir.resolve(Paths.get(String.format("%s.%s%s", prefix, formatter.format(time), ".ibgzenc")));
            try {
                Files.createFile(candidate);
                created = true;
            } catch (FileAlreadyExistsException e) {
                // Increment time and try again
                time = time.plusSeconds(1);
            }
        }
        logger.debug("Opened a new encrypted log: {}", candidate.toAbsolutePath());
        return candidate;
    }
    
    private static Predicate<Path> dateFilter(LocalDate date) {
        return path -> wasModifiedOn(date, path);
    }
    
    private static Predicate<Path> typeFilter(LogFileType logType, String logKeyId) {
        return path -> matchesLogFile(logType, logKeyId, path);
    }
    
    private static Predicate<Path> typeFilter(EnumSet<LogFileType> logTypes, String logKeyId) {
    	Predicate<Path> predicate = null;
    	for (LogFileType logType: logTypes) {
    		predicate = predicate == null ? typeFilter(logType, logKeyId) : predicate.or(typeFilter(logType, logKeyId));
    	}
    	return predicate;
    }
    
    private static PathMatcher globMatcher(LogFileType logType) {
        String glob = logType.logPrefix() + "*" + logType.logExtension();
        return FileSystems.getDefault().getPathMatcher("glob:" + glob);
    }
    
    private static boolean matchesLogFile(LogFileType logType, String accountId, Path path) {
        boolean valid = false;
        if (Files.isRegularFile(path)) {
            if (globMatcher(logType).matches(path.getFileName())) {
                if (!StringUtils.isNotEmpty(accountId)) {
                    valid = true;
                }
                else {
	                // Open file and check that its header contains the supplied key ID
	                try {
                        String accountIdInHeader =
                                HeaderReader.getInstance().read(path).getHeader().getKeyId();
                        if (accountId.equals(accountIdInHeader)) {
	                        valid = true;
	                    }
	                } catch (IOException e) {
	                    // Header could not be read; the file is not matched
	                    logger.catching(e);
	                }
	            }
	        }
        }
        return valid;
    }
    
    private static boolean wasModifiedOn(LocalDate date, Path path) {
        boolean valid = false;
        try {
            valid = LocalDateTime.ofInstant(Files.getLastModifiedTime(path).toInstant(), ZoneId.systemDefault())
                    .toLocalDate()
                    .equals(date);
        } catch (IOException e) {
            logger.catching(e);
        }
        return valid;
    }
    
}
