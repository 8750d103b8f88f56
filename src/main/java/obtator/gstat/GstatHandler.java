package obtator.gstat;

/**
 * Receives the messages of the bulletin page; they are logged.
 */
class GstatHandler implements MessageHandler {

    @Override
    public void onMessage(String message) {
        GstatWebPanel.getLogger().info("GstatMessagePanel: message from web app: {}", message);
    }
}
