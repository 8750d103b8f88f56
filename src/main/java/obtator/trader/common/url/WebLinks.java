package obtator.trader.common.url;

import obtator.trader.common.KeyedUrlLauncher;

/**
 * Web pages opened from the launcher, looked up by key in the misc-URLs settings.
 */
public class WebLinks extends KeyedUrlLauncher {

    public static final WebLinks HELP = new WebLinks("HELP");

    protected WebLinks(String key) {
        super(key, null);
    }
}
