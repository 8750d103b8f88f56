/*
 * Event-thread task, queued by WindowController.enqueue, that hands one message request to the
 * controller's display step.
 */
package obtator.jutils;

class ShowDialogTask implements Runnable {
    final MessageRequest request;
    final WindowController owner;

    ShowDialogTask(WindowController wc, MessageRequest sg) {
        this.owner = wc;
        this.request = sg;
    }

    @Override
    public void run() {
        WindowController.displayFor(owner, request);
    }
}
