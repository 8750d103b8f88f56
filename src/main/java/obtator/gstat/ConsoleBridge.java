/*
 * Page scripts call these four methods as window.console, and each one writes the given message to
 * the web panel's logger with a fixed prefix at its own level.
 */
package obtator.gstat;

import mivalia.DontObfuscateMethod;

/**
 * The page's window.console: its output goes to the log.
 */
public class ConsoleBridge {

    /**
     * The annotation keeps this method name callable from scripts; log and info both write at info
     * level.
     */
    @DontObfuscateMethod
    public void log(String message) {
        GstatWebPanel.getLogger().info("GstatMessagePanel console: {}", message);
    }

    @DontObfuscateMethod
    public void info(String message) {
        GstatWebPanel.getLogger().info("GstatMessagePanel console: {}", message);
    }

    @DontObfuscateMethod
    public void warn(String message) {
        GstatWebPanel.getLogger().warn("GstatMessagePanel console: {}", message);
    }

    @DontObfuscateMethod
    public void error(String message) {
        GstatWebPanel.getLogger().error("GstatMessagePanel console: {}", message);
    }
}
