package obtator.trader.common.url;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.NsMiscUrlsRequest;
import obtator.trader.common.KeyedUrlLauncher;

/**
 * The links and values the login server sends in its misc-URLs reply (help and account pages,
 * the status-bulletin address, demo flags and additional demo users). Each reply item
 * {@code key=value} is stored with UrlFormatter.putSetting; a constant of this class reads the
 * setting of its own name.
 */
public class MiscUrls extends KeyedUrlLauncher {

    private static final Logger LOG = LogManager.getLogger(MiscUrls.class);

    /** How long a request waits for the reply before the callback runs anyway. */
    private static final int TIMEOUT_MILLIS = 5000;

    private static final String GSTAT_KEY = "gstat";
    private static final String WB_DEMO_DIRECT_KEY = "wbDemoDirect";
    private static final String DEMO_USER_KEY = "demoUser";
    private static final String ADDITIONAL_DEMO_USERS_KEY = "additionalDemoUsers";

    public static final MiscUrls LINK = new MiscUrls("LINK");
    public static final MiscUrls CODE_HELP = new MiscUrls("CODE_HELP");
    public static final MiscUrls CHALLENGE_HELP = new MiscUrls("CHALLENGE_HELP");
    public static final MiscUrls appleSiliconVersion = new MiscUrls("appleSiliconVersion");
    public static final MiscUrls passResetDefault = new MiscUrls("passResetDefault");
    public static final MiscUrls accountStatus = new MiscUrls("accountStatus");
    public static final MiscUrls paperAccountCreation = new MiscUrls("paperAccountCreation");
    public static final MiscUrls bingoHelp = new MiscUrls("bingoHelp");
    public static final MiscUrls sdsaHelp = new MiscUrls("sdsaHelp");
    public static final MiscUrls authHelp = new MiscUrls("authHelp");
    public static final MiscUrls passChangeIb = new MiscUrls("passChangeIb");
    public static final MiscUrls customerService = new MiscUrls("customerService");
    public static final MiscUrls loginHelp = new MiscUrls("loginHelp");

    private static volatile boolean loaded;

    protected MiscUrls(String key) {
        super(key, null);
    }

    /**
     * @return the value of this setting, null before the reply or when the server sent none
     */
    public String getValue() {
        return hasUrl() ? getUrl() : null;
    }

    public boolean hasValue() {
        return hasUrl();
    }

    public void open(Component parent) {
        open();
    }

    public void openFrom(JComponent source) {
        open();
    }

    public static boolean isMiscUrlsLoaded() {
        return loaded;
    }

    /**
     * Forgets the loaded state, e.g. after a redirect to another login server; the next request
     * loads the values again.
     */
    public static void reset() {
        loaded = false;
    }

    /**
     * Runs the task once the values are loaded: at once when they are, else after a new request.
     */
    public static void execute(Runnable task) {
        if (loaded) {
            task.run();
        } else {
            requestMiscUrls(task);
        }
    }

    /**
     * Asks the login server for the misc URLs on a worker thread and then runs the callback on
     * that thread. The callback always runs: after the reply, after an error or timeout, and when
     * no server is set (ini [Logon] ServerHost/ServerPort), in which case nothing is sent.
     */
    public static void requestMiscUrls(final Runnable callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                } catch (Throwable e) {
                    LOG.warn("Misc URLs not loaded: " + e);
                } finally {
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }, "MiscUrls");
        t.setDaemon(true);
        t.start();
    }

    private static void load() throws Exception {
        UrlFormatter formatter = UrlFormatter.getInstance();
        ServerAddress server = formatter.getServerOverride();
        if (server == null) {
            LOG.info("Misc URLs: no login server set, request skipped");
            return;
        }
        List<String> items = NsMiscUrlsRequest.fetch(server.getHost(), server.getPort(), TIMEOUT_MILLIS);
        int count = 0;
        for (String item : items) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                formatter.putSetting(item.substring(0, eq), item.substring(eq + 1));
                count++;
            }
        }
        loaded = true;
        LOG.info("Misc URLs loaded: {} settings", count);
    }

    private static String setting(String key) {
        return UrlFormatter.getInstance().getSetting(key);
    }

    private static boolean flag(String key) {
        String v = setting(key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public static String getGstatUrl() {
        return setting(GSTAT_KEY);
    }

    public static boolean isWbDemoDirect() {
        return flag(WB_DEMO_DIRECT_KEY);
    }

    public static boolean isDemoUser() {
        return flag(DEMO_USER_KEY);
    }

    public static boolean hasAdditionalDemoUsers() {
        return getAdditionalDemoUsers().length > 0;
    }

    /**
     * @return the demo users of the setting {@code name:type,name:type}; empty when none
     */
    public static DemoUser[] getAdditionalDemoUsers() {
        List<DemoUser> users = new ArrayList<>();
        String value = setting(ADDITIONAL_DEMO_USERS_KEY);
        if (value != null) {
            for (String entry : value.split(",")) {
                String e = entry.trim();
                if (e.isEmpty()) {
                    continue;
                }
                int colon = e.indexOf(':');
                users.add(colon < 0 ? new DemoUser(e, null)
                        : new DemoUser(e.substring(0, colon), e.substring(colon + 1)));
            }
        }
        return users.toArray(new DemoUser[0]);
    }
}
