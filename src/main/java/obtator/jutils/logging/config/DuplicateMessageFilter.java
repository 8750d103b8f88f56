/*
 * Log4j filter that suppresses an event whose formatted text equals the one just before it. Each
 * of the three filter entry points reduces its event to the formatted message and passes it to
 * checkRepeat. checkRepeat compares that message with the single lastMessage, which is shared by
 * every logger and thread using this filter instance.
 */
package obtator.jutils.logging.config;

import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public final class DuplicateMessageFilter extends AbstractFilter {

    /**
     * Starts null, so a first message whose formatted text is null counts as a repeat.
     */
    private String lastMessage;


    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        // Formats the raw text with the logger's own message factory, so parameters are
        // substituted before the comparison.
        return checkRepeat(logger.getMessageFactory().newMessage(msg, params).getFormattedMessage());
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return checkRepeat(msg.getFormattedMessage());
    }

    @Override
    public Result filter(LogEvent event) {
        return checkRepeat(event.getMessage().getFormattedMessage());
    }


    // A message equal to the previous one yields onMismatch, any other onMatch.
    private Result checkRepeat(String message) {
        boolean equals = Objects.equals(message, lastMessage);

        // With state arguments set, lastMessage stays unchanged and the result is onMatch every
        // time. Example without them: "a", "a", "b" gives onMatch, onMismatch, onMatch.
        String[] args = LoggingConfig.getStateArgs();
        if (args == null) {
            lastMessage = message;
            if (equals) {
                return onMismatch;
            }
        }

        return args != null ? onMatch : onMatch;
    }

}
