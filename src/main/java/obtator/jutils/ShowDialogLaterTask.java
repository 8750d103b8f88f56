/*
 * Delayed show for a dialog whose parent window had no size. It passes the controller's current
 * dialog to StringUtils.clearDialog, then shows it through refreshDialog.
 */
package obtator.jutils;

class ShowDialogLaterTask implements Runnable {
    final MessageRequest request;
    final WindowController owner;

    ShowDialogLaterTask(WindowController wc, MessageRequest sg) {
        owner = wc;
        request = sg;
    }

    @Override
    public void run() {
        StringUtils.clearDialog(WindowController.getDialog(owner));
        WindowController.refreshFor(owner, request);
    }
}
