package obtator.gstat;

/**
 * Takes the messages the bulletin page sends (as JSON text).
 */
interface MessageHandler {

    void onMessage(String message);
}
