/*
 * Runnable adapter that calls OtpDeliveryTask.runBody on its task, so SwingUtils.invokeOn can
 * schedule the OTP request.
 */
package obtator.jauthentication;

class DeliveryRunner implements Runnable {
    final OtpDeliveryTask task;

    DeliveryRunner(OtpDeliveryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        OtpDeliveryTask.runBody(task);
    }
}
