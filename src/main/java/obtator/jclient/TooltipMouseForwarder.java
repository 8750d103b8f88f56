/*
 * Keeps one mouse event handed in through forwardEvent and, on request, re-dispatches it to its
 * source component while a Swing tooltip is showing. Visibility is read by reflection from
 * ToolTipManager's private tipShowing field, after a check of the server bridge state. The login
 * action calls dispatchPendingEvent just before logging in.
 */
package obtator.jclient;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import obtator.iserver.ServerState;

class TooltipMouseForwarder {
    private MouseEvent pendingEvent;

    private TooltipMouseForwarder()
    {
    }

    /**
     * With a flow token, returns true when the bridge is not disconnected; without a token,
     * returns isDisconnected() unchanged.
     */
    private static boolean isServerAvailable()
    {
        String str = BaseLoginWindow.getFlowToken();
        boolean isAvailable = ServerState.getBridge().isDisconnected();
        if (str != null)
        {
            isAvailable = !isAvailable;
        }
        return isAvailable;
    }

    private void setPendingEvent(MouseEvent mouseEvent)
    {
        this.pendingEvent = mouseEvent;
    }

    /**
     * With a flow token, the result is false unless the server check passes, and also false if
     * reflection fails. Without a token, a failed read leaves the bridge result in place.
     */
    static boolean isTooltipVisible()
    {
        String token = BaseLoginWindow.getFlowToken();
        boolean tooltipVisible;
        try
        {
            tooltipVisible = isServerAvailable();
            if (token != null)
            {
                if (!tooltipVisible)
                {
                    return false;
                }
                tooltipVisible = false;
            }
        }
        catch (Exception e)
        {
            // Checked exceptions from the bridge leave through rethrow without being wrapped.
            throw rethrow(wrapException(e));
        }
        try
        {
            // read Swing's private tooltip state
            Field declaredField = ToolTipManager.sharedInstance().getClass().getDeclaredField("tipShowing");
            declaredField.setAccessible(true);
            tooltipVisible = declaredField.getBoolean(ToolTipManager.sharedInstance());
        }
        catch (Exception e2)
        {

        }
        return tooltipVisible;
    }

     void dispatchPendingEvent() {

        String autoRestartMode = BaseLoginWindow.getFlowToken();
        Object tooltipManager = null;
        try
        {

            if (pendingEvent == null)
                return;


            if (!isTooltipVisible())
                return;


            JComponent componentToMove = null;
            tooltipManager = ToolTipManager.sharedInstance();

            // With a flow token, the source must be a JComponent without a "Blocked" client
            // property. Without a token, the source is cast directly.
            if (autoRestartMode != null)
            {
                if (tooltipManager == null)
                    return;
                tooltipManager = pendingEvent.getSource();
            }

            if (autoRestartMode != null)
            {
                if (tooltipManager instanceof JComponent)
                {
                    tooltipManager = pendingEvent.getSource();
                }
                else
                    return;
            }

            // A source that is not a JComponent throws ClassCastException here, and the catch
            // below swallows it, so nothing is dispatched.
            componentToMove = (JComponent) (autoRestartMode != null ? tooltipManager : pendingEvent.getSource());

            if (autoRestartMode != null)
            {
                if (componentToMove.getClientProperty("Blocked") != null)
                    return;
            }

                // pendingEvent is not cleared, so a later call can dispatch the same event again.
                componentToMove.dispatchEvent(pendingEvent);

        }
        catch (Exception e)
        {
        }

    }

    static void forwardEvent(TooltipMouseForwarder mouseForwarder, MouseEvent extraEvent) {

        mouseForwarder.setPendingEvent(extraEvent);
    }

    TooltipMouseForwarder(LoginActionListener loginActionListener)
    {
        this();
    }

     private static java.lang.Exception wrapException(java.lang.Exception exception) {
        return exception;
    }

     /**
      * Casts to an inferred unchecked type, so any Throwable can be thrown without a throws
      * clause. The RuntimeException return type lets callers write throw rethrow(...).
      */
     @SuppressWarnings("unchecked")
     private static <E extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable exception) throws E {
        throw (E) exception;
    }
}
