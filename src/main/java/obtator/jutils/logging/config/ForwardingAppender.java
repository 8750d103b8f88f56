/*
 * Log4j appender that turns each event into a string and hands it to a LogCallback instead of
 * writing it anywhere itself.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

public class ForwardingAppender extends AbstractAppender {

    private final LogCallback sink;

    public ForwardingAppender(String name, Filter filter,
                              Layout<? extends Serializable> layout,
                              boolean ignoreExceptions, LogCallback sink) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.sink = sink;
    }


    @Override
    public void append(LogEvent event) {
        String[] args = LoggingConfig.getStateArgs();

        final Layout<? extends Serializable> layout = getLayout();
        String msg;
        // With state arguments set, the layout is skipped and only the formatted message is
        // forwarded.
        if (args != null) {
            msg = event.getMessage().getFormattedMessage();
        } else {
            if (layout == null) {
                msg = event.getMessage().getFormattedMessage();
            } else {
                final Charset charset;
                // Layout bytes are decoded with the layout's own charset when it is a
                // StringLayout, and with the platform default charset otherwise.
                if (!(layout instanceof StringLayout)) {
                    charset = Charset.defaultCharset();
                } else {
                    charset = ((StringLayout) layout).getCharset();
                }

                msg = new String(layout.toByteArray(event), charset);
            }
        }

        // The sink is called on the logging thread for every event, with no isStarted check and no
        // exception handling.
        sink.onLogMessage(msg);
    }
}
