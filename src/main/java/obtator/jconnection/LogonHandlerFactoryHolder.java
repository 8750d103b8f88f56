/*
 * Lazily creates one LogonHandlerFactory by loading a class by name, then keeps it in a static
 * field for later calls. A failed attempt is logged, leaves the field null and is tried again on
 * the next getInstance call.
 */
package obtator.jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.DownloadManager;
import obtator.download.util.JarManager;
import obtator.jutils.AppLog;

public class LogonHandlerFactoryHolder {
   private static final Logger LOG = LogManager.getLogger();
   private static final String FACTORY_CLASS_NAME = "jconnection.FixLogonHandlerFactory";
   private static LogonHandlerFactory instance = null;

   public static boolean isInstanceCreated() {
      return instance != null;
   }

   private LogonHandlerFactoryHolder() {
   }

   public static LogonHandlerFactory getInstance() {
      if (instance == null) {
         try {
            LOG.info("Creating a FixLogonHandlerFactory instance...");
            JarManager jarManager = DownloadManager.getDownloadPlan();
            // the factory is looked up by name, through the download class loader when there is one
            ClassLoader loader;
            if (jarManager != null) {
               loader = jarManager.getOrCreateClassLoader();
            } else {
               loader = Thread.currentThread().getContextClassLoader();
            }

            // Passing true to Class.forName runs the class's static initialization; newInstance
            // needs an accessible no-argument constructor.
            instance = (LogonHandlerFactory)Class.forName("jconnection.FixLogonHandlerFactory", true, loader).newInstance();
            LOG.info("Instance created.");
         } catch (Throwable e) {
            // Any Throwable, including a missing class or a failed cast, ends here, so callers
            // must handle a null result.
            AppLog.logErrorThrowable(e);
         }
      }

      return instance;
   }
}
