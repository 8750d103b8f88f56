package obtator.jutils.logging.config;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.StrLookup;

/**
 * Resolves {@code ${instanceid:}} in log patterns to the ID of this process, so lines of two
 * launchers writing to one console or file can be told apart.
 */
@Plugin(name = "instanceid", category = StrLookup.CATEGORY)
public class InstanceIdLookup implements StrLookup {

    private static final String INSTANCE_ID = String.valueOf(ProcessHandle.current().pid());

    @Override
    public String lookup(String key) {
        return INSTANCE_ID;
    }

    @Override
    public String lookup(LogEvent event, String key) {
        return INSTANCE_ID;
    }
}
