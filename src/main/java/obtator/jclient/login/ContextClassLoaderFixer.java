/*
 * Runnable that points the running thread's context class loader at the system class loader.
 * Outside test mode it always does so; in test mode it only replaces a null loader and logs a
 * warning first.
 */
package obtator.jclient.login;

final class ContextClassLoaderFixer implements Runnable {

    @Override
    public void run() {
        boolean testMode = LoginConfig.isTestMode();
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        if (testMode) {
            if (contextClassLoader != null) {
                return;
            }
            LoginSetup.getLogger().warn("Setting the context class loader for the AWT thread (it is null)");
        }

        currentThread.setContextClassLoader(ClassLoader.getSystemClassLoader());
    }
}
