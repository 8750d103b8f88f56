/*
 * Handles the need-SSL dialog's answers: reconnect asks the settings' current session to connect
 * with SSL, and terminate logs and shows the window the dialog used.
 */
package obtator.jconnection;

import jclient.LoginEventListener;

class NeedSslListener implements LoginEventListener {
	final NeedSslTask task;
	
	NeedSslListener(final NeedSslTask s) {
		task = s;
	}
	@Override
	public void onUserReconnectWithSsl() {
        ConnectionSettings.LOG.info("Need SSL: reconnect with SSL");
        task.settings.getSession().connectSsl();
	}
	@Override
	public void onUserTerminateLogin() {
        ConnectionSettings.LOG.info("Need SSL: exit application");
        task.settings.showWindow(task.window);
	}
}
