package obtator.jutils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import obtator.jsetting.IniFile;

/**
 * Opens links in a browser: the one set for this system in the settings ([browser]
 * win_browser / mac_browser / linux_browser), else the desktop's default browser.
 */
public class BrowserLauncher {

    public static void open(String url, boolean useSystemCommand) throws IOException {
        openUrl(url, useSystemCommand);
    }

    /**
     * @param useSystemCommand when the desktop cannot browse, use the system's open command
     *                         (open, xdg-open, url.dll) instead of failing
     */
    public static void openUrl(String url, boolean useSystemCommand) throws IOException {
        String browser = IniFile.getValue("browser", browserKey(), null);
        if (StringUtils.hasText(browser)) {
            new ProcessBuilder(browser.trim(), url).start();
            return;
        }
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
                return;
            } catch (URISyntaxException ex) {
                throw new IOException("Invalid URL: " + url, ex);
            }
        }
        if (!useSystemCommand) {
            throw new IOException("No browser available to open " + url);
        }
        if (StringUtils.isWindows()) {
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
        } else if (StringUtils.isMac()) {
            new ProcessBuilder("open", url).start();
        } else {
            new ProcessBuilder("xdg-open", url).start();
        }
    }

    private static String browserKey() {
        if (StringUtils.isWindows()) {
            return "win_browser";
        }
        return StringUtils.isLinux() ? "linux_browser" : "mac_browser";
    }
}
