package jconnection;

import obtator.jconnection.Connection;
import obtator.jconnection.LogonHandlerFactory;
import obtator.jconnection.MessageHandler;
import obtator.jconnection.TradingApplication;

/**
 * Stand-in for the main application's entry point (a host program; a plain stand-in, not the real
 * application). The launcher loads this class by name from the jars it downloaded
 * (LogonHandlerFactoryHolder) once the login is authenticated and calls
 * {@link #createApplication()}; the application it returns shows a plain window for the session.
 */
public class FixLogonHandlerFactory implements LogonHandlerFactory {

    public FixLogonHandlerFactory() {
    }

    /** The launcher does not call this; the stand-in has no alternative login UI. */
    @Override
    public MessageHandler getMessageHandler() {
        return null;
    }

    /** The launcher does not call this; the stand-in's window is not a login UI. */
    @Override
    public Connection getUi() {
        return null;
    }

    @Override
    public TradingApplication createApplication() {
        return new StandInApplication();
    }
}
