/*
 * Log4j filter that denies some events carrying a throwable and stays neutral on all others.
 */
package obtator.jutils.logging.config;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

import obtator.jutils.AppLog;

public class ThrowableDenyFilter extends AbstractFilter {


    @Override
    public Result filter(LogEvent event) {
        String[] args = LoggingConfig.getStateArgs();

        boolean dispatchThrowable = false;
        Result result = Result.NEUTRAL;

        Throwable thrown = event.getThrown();
        if (thrown != null) {
            boolean errorEvent = event.getLevel() == Level.ERROR;
            if (args != null || errorEvent) {
                // Without state arguments, only ERROR events reach AppLog.dispatchThrowable, and a
                // true result denies the event. With state arguments, every ERROR event with a
                // throwable is denied without that call.
                dispatchThrowable = args != null ? errorEvent : AppLog.dispatchThrowable(thrown);
                if (dispatchThrowable) {
                    result = Result.DENY;
                }
            }
        }

        return result;
    }
    
}
