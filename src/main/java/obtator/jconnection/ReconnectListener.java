/*
 * Reconnect resolves the login window, unwrapping a WindowFrame to its owner window, and a
 * BaseLoginWindow is then reset, has its login panel cleared and logs in again. Close shows the
 * stored window through the task's settings.
 */
package obtator.jconnection;

import java.awt.Window;

import obtator.jclient.BaseLoginWindow;
import obtator.jtscomponents.WindowFrame;

class ReconnectListener implements ReconnectCallback {
	
	final Window window;
    final DisconnectTask task;
	
	ReconnectListener(final DisconnectTask disconnectTask, final Window ownerWindow) {
		task = disconnectTask;
		window = ownerWindow;
	}
	@Override
	public void onReconnect() {
		Window temp = window;
        if (window instanceof WindowFrame) {
        	temp = ((WindowFrame)window).ownerWindow();
        }
        
        // Any other window type makes reconnect do nothing.
        if (temp instanceof BaseLoginWindow) {
            BaseLoginWindow login = (BaseLoginWindow)temp;
            login.reset();
            login.getLoginPanel().clear();
            login.doLogin();
        }    
	}

	@Override
	public void onClose() {
        ConnectionSettings.LOG.info("Demo user is not allocated: terminate current session");
        task.settings.showWindow(window);
	}
}
