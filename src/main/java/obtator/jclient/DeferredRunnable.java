/*
 * Runnable that calls runDeferredTask on the LoginWindow it was given at construction.
 */
package obtator.jclient;

class DeferredRunnable implements Runnable {
    
    final LoginWindow owner;

    DeferredRunnable(LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runDeferredTask();
    }
    
}
