/*
 * Reacts to authentication protocol events for an AuthenticationHandler. It reaches that handler's
 * context, protocol, sink, login parameters and listener through its static access methods. A step
 * finishes the login, resets it, or opens a channel selection dialog on the Swing event thread
 * when a password is still required. The dialog's result leads to a read-only login, a dispatch of
 * the chosen channel's auth method, or the end of the attempt.
 */
package obtator.jauthentication;

import static obtator.jauthentication.AuthenticationHandler.accessContext;
import static obtator.jauthentication.AuthenticationHandler.getLogger;
import static obtator.jauthentication.AuthenticationHandler.accessLoginParams;
import static obtator.jauthentication.AuthenticationHandler.accessProtocol;
import static obtator.jauthentication.AuthenticationHandler.accessListener;
import static obtator.jauthentication.AuthenticationHandler.accessSendXyzMessage;
import static obtator.jauthentication.AuthenticationHandler.accessAuthSink;

import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import obtator.feature.telemetry.Telemetry;
import obtator.iserver.ServerState;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

class BaseAuthenticationHandler implements AuthListener {

    final AuthenticationHandler authenticator;

    BaseAuthenticationHandler(AuthenticationHandler authenticator) {
        this.authenticator = authenticator;
    }

    /**
     * With Flags.guardE() false, any message is sent first, and a message type other than SIMPLE
     * or SIGNED marks the sink's auth state. Nothing more happens until the protocol reports done.
     * After that, the protocol's authenticated flag decides the outcome. Success copies the
     * session token and key into the handler, then either shows the dialog (when a password is
     * required and the sink is open) or completes. Failure resets.
     */
    @Override
    public void onAuthStep(int type, AuthMessage authMessage) {

        final boolean guardE = Flags.guardE();

        boolean continuable;
        if (guardE || authMessage != null) {
            if(!guardE)
                accessSendXyzMessage(authenticator, type, authMessage);

            continuable = authMessage.messageType != 0;
            if(!guardE) {
                if (authMessage.messageType != SessionAuthMessage.SIMPLE_TYPE_ID) {
                    if (authMessage.messageType != SessionAuthMessage.SIGNED_TYPE_ID)
                        // some other message was handled
                        accessAuthSink(authenticator).setAuthState();
                }
                continuable = accessProtocol(authenticator).isDone();
            }
        } else {
            continuable = accessProtocol(authenticator).isDone();
        }

        if(!guardE) {
            if(!continuable) {
                return;
            }

            getLogger().info("Authentication completed.");
            // Telemetry gets the mode and authenticated flag only when the server bridge is
            // inactive; the bridge result decides nothing else.
            continuable = ServerState.getBridge().isActive();
        }
        if(!guardE) {
            if (!continuable) {
                Telemetry.getInstance().report(accessProtocol(authenticator).getMode(), accessProtocol(authenticator).isAuthenticated());
            }
            continuable = accessProtocol(authenticator).isAuthenticated();
        }

        if (continuable) {
            authenticator.setSessionToken(accessProtocol(authenticator).getSessionToken());
            authenticator.setPC(accessProtocol(authenticator).getSessionKey());
            // Returning here leaves the context uncompleted, so the dialog's result handling must
            // later reset it or redispatch.
            if(!guardE && accessProtocol(authenticator).requiresPassword()) {
                if (!accessAuthSink(authenticator).isClosed()) {
                    // prompt, unless already closed via dialog
                    showDialog(type);
                    return;
                }
            }
            accessContext(authenticator).onAuthenticationCompleted();
            if(!guardE) {
                return;
            }
        }

        resetState();
    }

    /**
     * Resets handler state before the sink disconnects, so the context is told of completion
     * first.
     */
    @Override
    public void onAuthComplete() {
        resetState();
        accessAuthSink(authenticator).disconnect();
    }

    @Override
    public void onRetry(int type) {
        showDialog(type);
    }

    /**
     * Shows the channel selection dialog.
     */
    public void showDialog(int type) {

        // The challenge session is hidden at once, while the dialog itself is deferred to the
        // event dispatch thread, so this call returns before any dialog exists.
        accessContext(authenticator).getSession().hide();
        SwingUtilities.invokeLater(() -> launchDialogAsync(type));
    }

    private void launchDialogAsync(int xyzType) {

        // Failures in finding the active window or scheduling the dialog are only logged, so the
        // dialog simply does not appear.
        try {
            Runnable runnable = () -> showSelectDialog(xyzType);
            SwingUtils.invokeOn(SwingUtils.getActiveWindow(), runnable);
        } catch (Exception ex) {
            getLogger().catching(ex);
        }
    }

    /**
     * Preselects the channel last stored in IniFile for this user key, and lists the protocol's
     * auth types with cancel disabled. The dialog is non-modal, so with Flags.guardE() false a
     * settled dialog is handled at once, while a pending one is awaited on StringUtils.EXECUTOR.
     */
    private void showSelectDialog(int xyzType) {

        Channel knownFactor = IniFile.getChannel(accessLoginParams(authenticator).getUserKey());
        ImageDialogBuilder chooserBuilder = new ImageDialogBuilder()
                .withShowHeader(ReadOnlyChecker.canPerformReadOnlyLogin(accessAuthSink(authenticator)))
                .withAllowCancel(false)
                .withDevices(accessProtocol(authenticator).getAuthTypes())
                .withSelectedDevice(knownFactor)
                .withModal(false);
        final boolean guardE = Flags.guardE();

        ChannelSelectDialog dialog = ChannelSelectDialog.create(SwingUtils.getActiveWindow(), chooserBuilder);
        if(!guardE) {
            if (!dialog.isPending()) {
                handleResult(dialog.getResponse(), xyzType, dialog.getSelectedItem());
                return;
            }
            CompletableFuture.runAsync(() -> awaitFuture(dialog, xyzType), StringUtils.EXECUTOR);
            return;
        }
        handleResult(dialog.getResponse(), xyzType, dialog.getSelectedItem());

    }

    /**
     * Only registers a completion callback and does not block on the future.
     */
    private void awaitFuture(ChannelSelectDialog dialog, int xyzType) {
        CompletableFuture<AuthResponse> completableFuture = dialog.getResultFuture();
        completableFuture.whenComplete((result, exc) -> onFutureComplete(dialog,xyzType, result, exc));
    }

    /**
     * The future's result and exception are ignored; the dialog's own response and selection are
     * read again, even after a failed future.
     */
    private void onFutureComplete(ChannelSelectDialog dialog,int xyzType, AuthResponse result, Throwable exc) {
        // updating the GUI must happen on the EDT
        SwingUtilities.invokeLater(()->handleDialogResult(dialog,xyzType));
    }

    private void handleDialogResult(ChannelSelectDialog dialog,int xyzType) {
            handleResult(dialog.getResponse(), xyzType, dialog.getSelectedItem());
    }

    /**
     * With Flags.guardE() false, a non-null response without auto-login chooses read-only login
     * when it is silent. An auto-login response without remember-me ends the attempt. A null
     * response, or auto-login with remember-me, is only logged. Otherwise a selected channel is
     * dispatched; no selection or a failed dispatch ends the attempt.
     */
    private void handleResult(AuthResponse response, int xyzType, Channel beginChannel) {

        final boolean guardE = Flags.guardE();

        boolean readOnly;
        if (!guardE && response != null && !response.isAutoLogin()) {
            readOnly = response.isSilent();
        } else {
            if (guardE || response != null) {
                if (!response.isRememberMe()) {
                    onAuthComplete();
                    if (!guardE) {
                        return;
                    }
                }
            }
            getLogger().info("BaseAuthenticationHandler: System dismissed SelectAuthDialog without action.");
            if (!guardE) {
                return;
            }
            readOnly = response.isSilent();
        }

        if (readOnly) {
            // Clears done and authenticated so that onAuthStep waits for the new login's results.
            clearFlags();
            ReadOnlyChecker.performReadOnlyLogin(accessAuthSink(authenticator), accessProtocol(authenticator), accessListener(authenticator), accessContext(authenticator).getSession(), xyzType);
            if (!guardE) {
                return;
            }
        }

        // forward to back auth with selected Channel
        if (beginChannel != null) {
            // Saved under the user key so that showSelectDialog preselects this channel next time.
            IniFile.setChannel(accessLoginParams(authenticator).getUserKey(), beginChannel);
            accessProtocol(authenticator).setSoftTokenState(beginChannel.getType());
            accessProtocol(authenticator).setTokenIndex(beginChannel.getSubtype());
            accessProtocol(authenticator).setTokenSubTypeLabel(beginChannel.getSuffix());
            clearFlags();

            try {
                accessProtocol(authenticator).dispatchAuthMethod(xyzType, this, accessContext(authenticator).getSession(), accessAuthSink(authenticator));
                return;
            } catch (Exception ex) {
                onAuthComplete();
                getLogger().catching(ex);
                if (!guardE) {
                    return;
                }
            }
        }
        onAuthComplete();
        getLogger().info("BaseAuthenticationHandler: No selection in SelectAuthDialog, aborting login.");
    }

    /**
     * Shared by the failure, completion and error paths: it drops the token and key, returns the
     * sink to its init state, and only then notifies the context.
     */
    private void resetState() {

        authenticator.setSessionToken( null);
        authenticator.setPC( null);
        accessAuthSink(authenticator).setInitState();
        accessContext(authenticator).onAuthenticationCompleted();
    }

    private void clearFlags() {
        accessProtocol(authenticator).setDone(false);
        accessProtocol(authenticator).setAuthenticated(false);
    }

    @Override
    public void onStatus(int type) {
        accessAuthSink(authenticator).handleStatus(type, accessContext(authenticator).getSession());
    }

    @Override
    public void onError(int type) {
        accessAuthSink(authenticator).rejectPassword(type);
    }

    @Override
    public void onMessage(int type, String message) {
        resetState();
        accessAuthSink(authenticator).reportError(type, message);
    }
}
