package obtator.jauthentication;

import static obtator.jauthentication.AuthenticationHandler.getContextOf;
import static obtator.jauthentication.AuthenticationHandler.getLogger;
import static obtator.jauthentication.AuthenticationHandler.loginParamsOf;
import static obtator.jauthentication.AuthenticationHandler.protocolOf;
import static obtator.jauthentication.AuthenticationHandler.retryHandlerOf;
import static obtator.jauthentication.AuthenticationHandler.sendXYZMessageOf;
import static obtator.jauthentication.AuthenticationHandler.sinkOf;

import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import obtator.feature.telemetry.Telemetry;
import obtator.iserver.ServerState;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

/**
 * Routes protocol callbacks for one AuthenticationHandler to its sink, context and protocol.
 */
class BaseAuthenticationHandler implements AuthListener {

    final AuthenticationHandler authenticator;

    BaseAuthenticationHandler(AuthenticationHandler authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void onResult(int type, AuthMessage authMessage) {

        final boolean guardE = Flags.guardE();

        boolean continuable;
        if (guardE || authMessage != null) {
            if(!guardE)
                sendXYZMessageOf(authenticator, type, authMessage);

            continuable = authMessage.messageType != 0;
            if(!guardE) {
                if (authMessage.messageType != 772) {
                    if (authMessage.messageType != 781)
                        // some other message was handled
                        sinkOf(authenticator).update();
                }
                continuable = protocolOf(authenticator).isDone();
            }
        } else {
            continuable = protocolOf(authenticator).isDone();
        }

        if(!guardE) {
            if(!continuable) {
                return;
            }

            getLogger().info("Authentication completed.");
            continuable = ServerState.getInstance().isActive();
        }
        if(!guardE) {
            if (!continuable) {
                Telemetry.getInstance().report(protocolOf(authenticator).getLoginMode(), protocolOf(authenticator).isSuccessful());
            }
            continuable = protocolOf(authenticator).isSuccessful();
        }

        if (continuable) {
            // The token and PC are stored before the selection check, so they stay set while the
            // selection dialog is shown.
            authenticator.setSessionToken(protocolOf(authenticator).getSessionToken());
            authenticator.setPC(protocolOf(authenticator).getPC());
            if(!guardE && protocolOf(authenticator).isSelectionRequired()) {
                if (!sinkOf(authenticator).getDialog().isClosed()) {
                    // prompt, unless already closed via dialog
                    showDialog(type);
                    return;
                }
            }
            getContextOf(authenticator).onAuthenticationCompleted();
            if(!guardE) {
                return;
            }
        }

        // Any unsuccessful finish clears the token and PC, and still calls
        // onAuthenticationCompleted.
        resetState();
    }

    @Override
    public void onCancel() {
        resetState();
        sinkOf(authenticator).cancel();
    }

    @Override
    public void onRetry(int type) {
        showDialog(type);
    }

    /**
     * Shows the channel selection dialog.
     */
    public void showDialog(int type) {

        // The session is hidden first. The dialog is deferred to a later event on the Swing queue.
        getContextOf(authenticator).getSession().hide();
        SwingUtilities.invokeLater(() -> launchDialogAsync(type));
    }

    private void launchDialogAsync(int xyzType) {

        try {
            Runnable runnable = () -> showSelectDialog(xyzType);
            SwingUtils.invokeOn(SwingUtils.getActiveWindow(), runnable);
        } catch (Exception ex) {
            // This runs from the event queue, so failures are logged and not rethrown.
            getLogger().catching(ex);
        }
    }

    private void showSelectDialog(int xyzType) {

        Channel knownFactor = IniFile.getChannel(loginParamsOf(authenticator).getKey());
        // The channel saved in IniFile for this login key is preselected. The dialog cannot be
        // cancelled and is not modal.
        ImageDialogBuilder chooserBuilder = new ImageDialogBuilder()
                .setReadOnlyMode(ReadOnlyChecker.getMode(sinkOf(authenticator)))
                .setCancellable(false)
                .setChannels(protocolOf(authenticator).getAvailableChannels())
                .setSelectedChannel(knownFactor)
                .setModal(false);
        final boolean guardE = Flags.guardE();

        ChannelSelectDialog dialog = ChannelSelectDialog.create(SwingUtils.getActiveWindow(), chooserBuilder);
        if(!guardE) {
            // A non-modal dialog may already hold its answer. If it is still pending, the wait
            // runs on the executor so the event thread is not blocked.
            if (!dialog.isPending()) {
                handleResult(dialog.getResponse(), xyzType, dialog.getSelectedChannel());
                return;
            }
            CompletableFuture.runAsync(() -> awaitFuture(dialog, xyzType), StringUtils.EXECUTOR);
            return;
        }
        handleResult(dialog.getResponse(), xyzType, dialog.getSelectedChannel());

    }

    private void awaitFuture(ChannelSelectDialog dialog, int xyzType) {
        CompletableFuture<AuthResponse> completableFuture = dialog.getResultFuture();
        completableFuture.whenComplete((result, exc) -> onFutureComplete(dialog,xyzType, result, exc));
    }

    /**
     * The future's result and exception are ignored; the response is read back from the dialog on
     * the event thread.
     */
    private void onFutureComplete(ChannelSelectDialog dialog,int xyzType, AuthResponse result, Throwable exc) {
        // updating the GUI must happen on the EDT
        SwingUtilities.invokeLater(()->handleDialogResult(dialog,xyzType));
    }

    private void handleDialogResult(ChannelSelectDialog dialog,int xyzType) {
            handleResult(dialog.getResponse(), xyzType, dialog.getSelectedChannel());
    }

    private void handleResult(AuthResponse response, int xyzType, Channel beginChannel) {

        final boolean guardE = Flags.guardE();

        boolean readOnly;
        // With guardE clear: a user dismissal cancels the login. A system dismissal or a null
        // response only logs and returns, without cancelling.
        if (!guardE && response != null && !response.isDismissed()) {
            readOnly = response.isReadOnlySelected();
        } else {
            if (guardE || response != null) {
                if (!response.isDismissedBySystem()) {
                    onCancel();
                    if (!guardE) {
                        return;
                    }
                }
            }
            getLogger().info("BaseAuthenticationHandler: System dismissed SelectAuthDialog without action.");
            if (!guardE) {
                return;
            }
            readOnly = response.isReadOnlySelected();
        }

        if (readOnly) {
            clearFlags();
            ReadOnlyChecker.start(sinkOf(authenticator), protocolOf(authenticator), retryHandlerOf(authenticator), getContextOf(authenticator).getSession(), xyzType);
            if (!guardE) {
                return;
            }
        }

        // forward to back auth with selected Channel
        if (beginChannel != null) {
            // The choice is saved before the request, so the next login preselects it even if this
            // attempt fails.
            IniFile.setChannel(loginParamsOf(authenticator).getKey(), beginChannel);
            protocolOf(authenticator).setChannelType(beginChannel.getType());
            protocolOf(authenticator).setChannelSubtype(beginChannel.getSubtype());
            protocolOf(authenticator).setChannelSuffix(beginChannel.getSuffix());
            // The pending and active flags are cleared before a new request starts.
            clearFlags();

            try {
                protocolOf(authenticator).requestAuthentication(xyzType, this, getContextOf(authenticator).getSession(), sinkOf(authenticator));
                return;
            } catch (Exception ex) {
                // A failed request cancels the whole login.
                onCancel();
                getLogger().catching(ex);
                if (!guardE) {
                    return;
                }
            }
        }
        onCancel();
        getLogger().info("BaseAuthenticationHandler: No selection in SelectAuthDialog, aborting login.");
    }

    private void resetState() {

        authenticator.setSessionToken( null);
        authenticator.setPC( null);
        sinkOf(authenticator).clear();
        getContextOf(authenticator).onAuthenticationCompleted();
    }

    private void clearFlags() {
        protocolOf(authenticator).setPending(false);
        protocolOf(authenticator).setActive(false);
    }

    @Override
    public void onProgress(int type) {
        sinkOf(authenticator).progress(type);
    }

    @Override
    public void onAlert(int type) {
        sinkOf(authenticator).alert(type);
    }

    @Override
    public void onError(int type, String message) {
        // Reset runs first, so the error reaches the sink after its clear.
        resetState();
        sinkOf(authenticator).error(type, message);
    }
}
