/*
 * Static startup helpers that set JVM system properties and a Win32 graphics device flag before
 * any UI is built. All of them share one static context string. It is set to an empty string when
 * the class loads, and again by checkJavaFxVersion when StringUtils has no state; a null context
 * sends most methods down other branches. disableWin32PageFlipping acts only on Windows and
 * catches any Throwable, logging its message instead of failing. applyFontSettings may consult
 * useOsTitleBar, which reads a setting from the current login context.
 */
package obtator.security;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginContextHolder;
import obtator.jutils.JavaVersion;
import obtator.jutils.StringUtils;

public class GraphicsSetup {
  private static final Logger logger = LogManager.getLogger(GraphicsSetup.class);
  /**
   * Read through getContext by every method here; null switches them to their other branches.
   */
  private static String context;

  static {
    setContext("");
  }

  private GraphicsSetup() {
  }

  // Sets the pfDisabled flag of the Win32 graphics device through reflection.
  public static void disableWin32PageFlipping() {
    String state = getContext();

    try {
      if (StringUtils.isWindows()) {
        String relevantKey = "";
        if (!Boolean.getBoolean(relevantKey)) {
          setPropertyIfNamed(relevantKey, Boolean.TRUE.toString());
        }

        // The class is internal to the JDK; if it or its field is absent or inaccessible, the
        // exception goes to the catch below and is only logged.
        Class<?> clazz = Class.forName("sun.awt.Win32GraphicsDevice");
        Field field = clazz.getDeclaredField("pfDisabled");
        if (field == null) {
          return;
        }

        // When the context is null this stays a Class object, so the Boolean cast below throws and
        // the catch logs it.
        Object value = boolean.class;
        if (state != null) {
          if (!boolean.class.equals(field.getType())) {
            return;
          }

          // The field is static, so null is passed as the target, and setAccessible is needed to
          // write it.
          field.setAccessible(true);
          field.set(null, true);
          value = field.get(null);
        }

        Boolean disabled = (Boolean)value;
        // Logs only when the flag reads back as false or null.
        if (disabled == null || !disabled) {
          logger.info("" + disabled);
        }
      }
    } catch (Throwable t) {
      logger.info("" + t.getMessage());
    }

  }

  public static void allowRestrictedHeaders() {
    // Lets HttpURLConnection send headers it would otherwise drop, such as Host.
    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
  }

  public static void applyFontSettings() {
    String state = getContext();
    boolean enabled = StringUtils.isHiDpiAware();
    // With the context set, a display that is not HiDPI-aware gets the font properties and an
    // early return. Otherwise prism.allowhidpi is set only when the os_titlebar setting is false.
    if (state != null) {
      if (!enabled) {
        setPropertyIfNamed("", "false");
        System.setProperty("awt.useSystemAAFontSettings", "");
        System.setProperty("swing.aatext", "true");
        return;
      }

      enabled = useOsTitleBar();
    }

    if (!enabled) {
      System.setProperty("prism.allowhidpi", "true");
      // With no context, a display that is not HiDPI-aware also gets a four-element StringUtils
      // state.
      if (state == null) {
        StringUtils.setState(new StringUtils[4]);
        setPropertyIfNamed("", "false");
      }
    }

    System.setProperty("awt.useSystemAAFontSettings", "");
    System.setProperty("swing.aatext", "true");
  }

  public static void checkJavaFxVersion() {
    JavaVersion requiredVersion = new JavaVersion("");
    if (!JavaVersion.current().isAtLeast(requiredVersion)) {
      StringBuilder message = new StringBuilder();
      message.append("Java version is lower than the minimum required version to safely run JavaFx webviews.");
      message.append("\nVersion detected : ").append(JavaVersion.current().toString());
      message.append("\nMin Version supported : ").append(requiredVersion.toString());
      // A new Exception is passed only to record a stack trace; startup continues after the fatal
      // log.
      logger.fatal(message.toString(), new Exception());
    }

    if (StringUtils.getState() == null) {
      setContext("");
    }

  }

  private static boolean useOsTitleBar() {
    String state = getContext();
    LoginContextHolder loginContext = LoginContextHolder.current();
    // With the context set and no login context, this returns false; otherwise it reads
    // "os_titlebar" from the "Logon" section, defaulting to false.
    if (state != null) {
      if (loginContext == null) {
        return false;
      }

      loginContext = LoginContextHolder.current();
    }

    return loginContext.getSettings().getBoolean("Logon", "os_titlebar", false);
  }

  // A property whose name is blank is left alone; System.setProperty would reject it.
  private static void setPropertyIfNamed(String key, String value) {
    if (!key.isEmpty()) {
      System.setProperty(key, value);
    }
  }

  public static void setContext(String c) {
    context = c;
  }

  public static String getContext() {
    return context;
  }

}
