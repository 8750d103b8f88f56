package obtator.jauthentication;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import obtator.ji18n.Localizer;
import obtator.trader.action.ButtonAction;
import obtator.trader.action.TraderAction;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.MiscUrls;

/**
 * Base of the second-factor dialogs (channel selection, SMS code, SMS/QR login, image challenge).
 * The settings come from an ImageDialogBuilder; a modal dialog is shown when its content is
 * installed and answers through getResponse once closed, a non-modal one answers through its
 * result future.
 */
public abstract class AuthDialogBase extends JDialog {

    protected final ImageDialogBuilder settings;
    /** A dialog with an accept/cancel answer: true once accepted, resultText holds the answer. */
    protected boolean accepted;
    protected String resultText;
    /** A dialog with a submit answer: true once submitted, code holds the answer. */
    protected boolean submitted;
    protected String code;
    protected boolean complete;
    protected boolean failed;
    /** The user asks for a new code instead of entering one. */
    protected boolean resendRequested;
    protected boolean codeEntered = true;
    protected final CompletableFuture<AuthResponse> resultFuture = new CompletableFuture<>();
    protected final TraderAction helpAction;
    protected ButtonAction extraAction;
    /** Scale of the UI; images are drawn scaled by it. */
    float scaleFactor = 1.0F;

    private boolean dismissedBySystem;
    private boolean loaded;
    private JPanel contentArea;

    protected AuthDialogBase(Dialog owner, ImageDialogBuilder settings) {
        super(owner);
        this.settings = settings;
        this.helpAction = new HelpAction(this);
        init();
    }

    protected AuthDialogBase(Frame owner, ImageDialogBuilder settings) {
        super(owner);
        this.settings = settings;
        this.helpAction = new HelpAction(this);
        init();
    }

    protected AuthDialogBase(Window owner, ImageDialogBuilder settings) {
        super(owner);
        this.settings = settings;
        this.helpAction = new HelpAction(this);
        init();
    }

    private void init() {
        ConnectionStatus title = settings.getAccount();
        setTitle(title == null ? "" : title.toDisplayString());
        setModal(settings.isModal());
        setDefaultCloseOperation(isClosable() ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (isClosable()) {
                    onClose();
                }
            }
        });
    }

    /**
     * The help page the help action opens.
     */
    protected abstract MiscUrls getUrlType();

    /**
     * Whether the dialog cannot be answered without input.
     */
    protected boolean requiresInput() {
        return false;
    }

    protected boolean isClosable() {
        return settings.isClosable();
    }

    // ----- content

    public JPanel getContentArea() {
        if (contentArea == null) {
            contentArea = createContentPanel();
        }
        return contentArea;
    }

    /**
     * The dialogs add their parts one below the other.
     */
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(emptyBorder(10, 10, 10, 10));
        panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        return panel;
    }

    protected void setContentPanel(JPanel panel) {
        installContent(panel);
    }

    /**
     * Puts the content in, sizes and places the dialog and shows it. A modal dialog returns from
     * here once it is closed.
     */
    protected void installContent(JPanel panel) {
        this.contentArea = panel;
        setContentPane(panel);
        pack();
        setLocationRelativeTo(getOwner());
        loaded = true;
        setVisible(true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected JPanel createFooter() {
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        footer.setOpaque(false);
        footer.add(helpAction.createButton());
        return footer;
    }

    protected JPanel createFooterPanel() {
        return createFooter();
    }

    protected JButton createButton(ActionListener listener) {
        JButton button = new JButton(Localizer.translate("Submit"));
        button.addActionListener(listener);
        return button;
    }

    protected JButton createButton(TraderAction action, Font font) {
        JButton button = action.createButton();
        button.setFont(font);
        return button;
    }

    protected JButton createStyledButton(ButtonAction action, Font font) {
        JButton button = action.createDefaultButton();
        button.setFont(font);
        return button;
    }

    /**
     * The small close button in a corner of the dialog.
     */
    protected JButton createCornerButton(ActionListener listener) {
        JButton button = new JButton("\u00d7");
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        button.addActionListener(listener);
        return button;
    }

    protected Border emptyBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createEmptyBorder(scaled(top), scaled(left), scaled(bottom), scaled(right));
    }

    protected Border createPadding(int top, int left, int bottom, int right) {
        return emptyBorder(top, left, bottom, right);
    }

    protected Component verticalGap(int height) {
        return Box.createVerticalStrut(scaled(height));
    }

    protected Component createGap(int height) {
        return verticalGap(height);
    }

    private int scaled(int value) {
        return Math.round(value * scaleFactor);
    }

    int scaleHeight(int height) {
        return scaled(height);
    }

    protected Font getDialogFont() {
        Font font = UIManager.getFont("TextField.font");
        return font != null ? font : getFont();
    }

    /**
     * The UIManager key of the dialog font.
     */
    protected String getFontSpec() {
        return "TextField.font";
    }

    // ----- what the settings say

    /** The code is entered here (not only approved on the phone). */
    protected boolean isCodeMode() {
        return settings.isShowSmsCode();
    }

    /** The dialog is a step of the login window. */
    protected boolean isLoginStep() {
        return settings.isFullScreen();
    }

    /** Another second-factor channel can be chosen instead. */
    protected boolean hasSecondStep() {
        return settings.getDevices() != null && settings.getDevices().size() > 1;
    }

    /** The read-only login header is shown. */
    protected boolean isSecondaryMode() {
        return settings.isShowHeader();
    }

    protected boolean isStacked() {
        return settings.isCompact();
    }

    protected String getLogin() {
        return settings.getUsername();
    }

    /** Where the code was sent. */
    protected String getDestination() {
        return settings.getToken();
    }

    protected Window getOwnerWindow() {
        return getOwner();
    }

    public boolean isAsync() {
        return !settings.isModal();
    }

    // ----- answer

    /**
     * Cancelled unless accepted or submitted; asking for a new code gives a "locked" answer.
     */
    public AuthResponse getResult() {
        if (!accepted && !submitted) {
            return new AuthResponse(null, true, dismissedBySystem);
        }
        String text = resultText != null ? resultText : code;
        boolean newCode = resendRequested || (submitted && code == null);
        return new AuthResponse(text, false, false, false, null, newCode);
    }

    public AuthResponse getResponse() {
        return getResult();
    }

    public CompletableFuture<AuthResponse> getResultFuture() {
        return resultFuture;
    }

    public CompletableFuture<AuthResponse> responseFuture() {
        return resultFuture;
    }

    public CompletableFuture<AuthResponse> requestResponse() {
        return resultFuture;
    }

    public boolean isPending() {
        return !resultFuture.isDone();
    }

    public AuthResponse showAndGetResult() {
        if (!isLoaded()) {
            setVisible(true);
        }
        return getResult();
    }

    protected void complete() {
        complete = true;
        dispose();
    }

    protected void handleSubmit() {
        onConfirm();
    }

    protected void onConfirm() {
        submitted = true;
        complete();
    }

    /**
     * Closed by the user.
     */
    protected void onClose() {
        accepted = false;
        submitted = false;
        dispose();
    }

    /**
     * Closed by the system, not by the user.
     */
    protected void onDismiss() {
        dismissedBySystem = true;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (!resultFuture.isDone()) {
            resultFuture.complete(getResult());
        }
    }

    /**
     * Places window relative to the other window, moved down by offset pixels.
     */
    static void positionWindow(Window window, Window relativeTo, int offset) {
        window.setLocationRelativeTo(relativeTo.getOwner());
        window.setLocation(window.getX(), window.getY() + offset);
    }

    private static final class HelpAction extends ButtonAction {
        private final AuthDialogBase dialog;

        HelpAction(AuthDialogBase dialog) {
            super(Localizer.translate("Help"));
            this.dialog = dialog;
        }

        @Override
        public void performAction(ActionEvent e) {
            MiscUrls url = dialog.getUrlType();
            if (url != null) {
                url.open(dialog);
            }
        }
    }
}
