package obtator.download.util;

/**
 * Makes the class loader the context class loader of the thread that runs it (the event thread).
 */
final class ClassLoaderInitTask implements Runnable {

    final ClassLoader classLoader;

    ClassLoaderInitTask(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public void run() {
        Thread.currentThread().setContextClassLoader(classLoader);
    }
}
