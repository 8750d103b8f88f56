package jconnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import obtator.jclient.BaseLoginWindow;
import obtator.jclient.login.LoginConfig;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.Endpoint;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.MessageDispatcher;
import obtator.jconnection.TradingApplication;
import obtator.jfix.HeartbeatMessage;

/**
 * Stand-in for the main application (a host program; a plain stand-in, not the real application):
 * started by the launcher on the authenticated session, it shows a plain window naming the
 * logged-in user and the session, reads the server's FIX messages from the connection (answering
 * the server's test requests with a heartbeat, while the launcher's own ping thread sends its
 * heartbeats), and exits through the launcher when its window is closed.
 */
public class StandInApplication implements TradingApplication {

    private static final String SOH = "\u0001";

    private final AtomicInteger received = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger testRequests = new AtomicInteger();
    private final AtomicLong lastReceived = new AtomicLong();
    private volatile int maxConnectTimeMs = -1;

    private JTSAuthConnection connection;
    private int sessionId;
    private String user;
    private JFrame frame;
    private JLabel connectionLabel;
    private JLabel trafficLabel;
    private JLabel timeoutLabel;

    @Override
    public boolean start(int sessionId, JTSAuthConnection connection, LoginConfig loginInfo) {
        this.sessionId = sessionId;
        this.connection = connection;
        this.user = loginInfo.getUserLogin();
        connection.startDispatcher(new ApplicationDispatcher(sessionId, connection));
        SwingUtilities.invokeLater(this::showWindow);
        return true;
    }

    @Override
    public void onTimeoutChanged(int newMaxConnectTimeMs) {
        maxConnectTimeMs = newMaxConnectTimeMs;
        SwingUtilities.invokeLater(this::refresh);
    }

    /** Takes the FIX messages the server sends after the login off the connection. */
    private final class ApplicationDispatcher extends MessageDispatcher {

        ApplicationDispatcher(int sessionId, JTSAuthConnection connection) {
            super("StandInApp", sessionId, connection);
        }

        @Override
        protected void processMessage(byte[] frame) throws Exception {
            String text = new String(frame, StandardCharsets.ISO_8859_1);
            received.incrementAndGet();
            lastReceived.set(System.currentTimeMillis());
            String type = field(text, "35");
            if ("0".equals(type)) {
                heartbeats.incrementAndGet();
            } else if ("1".equals(type)) {
                testRequests.incrementAndGet();
                connection.send(new HeartbeatMessage(field(text, "112")).toBytes());
            }
        }
    }

    /** The value of a tag in a plain FIX message, null when absent. */
    private static String field(String message, String tag) {
        String key = SOH + tag + "=";
        int start = message.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = message.indexOf(SOH, start);
        return end < 0 ? message.substring(start) : message.substring(start, end);
    }

    private void showWindow() {
        frame = new JFrame("Stand-in application \u2014 " + user);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel rows = new JPanel(new GridLayout(0, 1, 4, 4));
        rows.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        rows.add(new JLabel("Logged in as: " + user));
        rows.add(new JLabel("Session: " + sessionId));
        connectionLabel = new JLabel();
        trafficLabel = new JLabel();
        timeoutLabel = new JLabel();
        rows.add(connectionLabel);
        rows.add(trafficLabel);
        rows.add(timeoutLabel);
        frame.getContentPane().add(rows, BorderLayout.CENTER);
        frame.getContentPane().add(new JLabel(" Close this window to end the session.", JLabel.LEFT), BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        refresh();
        new Timer(1000, e -> refresh()).start();
        frame.pack();
        frame.setSize(Math.max(frame.getWidth(), 640), frame.getHeight());
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private void refresh() {
        if (frame == null) {
            return;
        }
        Endpoint server = connection.getServer();
        connectionLabel.setText("Server: " + server.getHost() + ":" + server.getPort() + (server.isSsl() ? " (TLS)" : "")
                + (connection.isConnected() ? ", connected" : ", not connected"));
        long last = lastReceived.get();
        trafficLabel.setText("From server: " + received.get() + " message(s), " + heartbeats.get() + " heartbeat(s), "
                + testRequests.get() + " test request(s)"
                + (last == 0 ? "" : ", last at " + new SimpleDateFormat("HH:mm:ss").format(new Date(last))));
        timeoutLabel.setText("Longest connect time: " + (maxConnectTimeMs < 0 ? "default" : maxConnectTimeMs + " ms"));
    }

    /**
     * Ends the session through the launcher: its login window's exitSession closes the window, runs
     * the given callback (which disconnects this session) and ends the process.
     */
    private void exit() {
        frame.dispose();
        BaseLoginWindow.current().exitSession(() -> connection.disconnect(sessionId, DisconnectReason.DISCONNECT_ON_EXIT_SESSION));
    }
}
