/*
 * Collects the options of an authentication dialog, such as account, user, token, QR image, device
 * list, layout flags and retry settings, through chainable with and set methods that each store
 * one value and return this. Getters read the values back, and a few queries combine them:
 * isCompactAutoLogin, needsBottomSpacing and findAuthorizedDevice. The constructor sets retryLimit
 * to 5, timeoutSeconds to 3 and the white-label flag, while maxAttempts 5 and modal true come from
 * the field initializers. No setter validates its argument.
 */
package obtator.jauthentication;

import java.awt.image.BufferedImage;
import java.util.List;

import obtator.autoupdate.InstallerType;
import obtator.jutils.CollectionUtils;
import obtator.trader.common.tag.ConnectionStatus;

public class ImageDialogBuilder {
    private ConnectionStatus account;
    private boolean showHeader;
    /**
     * Read by needsBottomSpacing together with showHeader.
     */
    private boolean allowCancel;
    private boolean showSmsCode;

    private String username;
    private String token;

    private BufferedImage qrImage;
    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list are seen by
     * findAuthorizedDevice.
     */
    private List<Channel> devices;
    private Channel selectedDevice;

    private boolean compact;
    private boolean fullScreen;
    private boolean whiteLabelBranding;
    private boolean closable;
    private int maxAttempts = 5;

    /**
     * Left at 0 by the declaration and set to 5 in the constructor; timeoutSeconds likewise
     * becomes 3 there.
     */
    private int retryLimit;
    private int timeoutSeconds;
    private boolean modal = true;
    /**
     * Has no getter; only isCompactAutoLogin reads it.
     */
    private boolean autoLogin;
    private boolean showImage;
    private boolean bigImage;

    public ConnectionStatus getAccount() {
        return account;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isAllowCancel() {
        return allowCancel;
    }

    public boolean isShowSmsCode() {
        return showSmsCode;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public BufferedImage getQrImage() {
        return qrImage;
    }

    public List<Channel> getDevices() {
        return devices;
    }

    public Channel getSelectedDevice() {
        return selectedDevice;
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isWhiteLabelBranding() {
        return whiteLabelBranding;
    }

    public boolean isClosable() {
        return closable;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public ImageDialogBuilder withAccount(ConnectionStatus connectionStatus) {
        this.account = connectionStatus;
        return this;
    }

    public ImageDialogBuilder withShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        return this;
    }

    public ImageDialogBuilder withAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
        return this;
    }

    public ImageDialogBuilder withShowSmsCode(boolean showSmsCode) {
        this.showSmsCode = showSmsCode;
        return this;
    }

    public ImageDialogBuilder withCompact(boolean compact) {
        this.compact = compact;
        return this;
    }

    public ImageDialogBuilder withFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ImageDialogBuilder withUsername(String username) {
        this.username = username;
        return this;
    }

    public ImageDialogBuilder withToken(String token) {
        this.token = token;
        return this;
    }

    public ImageDialogBuilder withQrImage(BufferedImage qrImage) {
        this.qrImage = qrImage;
        return this;
    }

    public ImageDialogBuilder withDevices(List<Channel> devices) {
        this.devices = devices;
        return this;
    }

    public ImageDialogBuilder withSelectedDevice(Channel selectedDevice) {
        this.selectedDevice = selectedDevice;
        return this;
    }

    public ImageDialogBuilder withWhiteLabelBranding(boolean whiteLabelBranding) {
        this.whiteLabelBranding = whiteLabelBranding;
        return this;
    }

    public ImageDialogBuilder withClosable(boolean closable) {
        this.closable = closable;
        return this;
    }

    public ImageDialogBuilder withMaxAttempts(int value) {
        this.maxAttempts = value;
        return this;
    }

    public ImageDialogBuilder withRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
        return this;
    }

    public ImageDialogBuilder withTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    /**
     * False lets the dialog return at once; its answer then arrives through its result future.
     */
    public ImageDialogBuilder withModal(boolean modal) {
        this.modal = modal;
        return this;
    }

    public boolean isModal() {
        return modal;
    }

    /**
     * Despite the set prefix, returns this and chains like the with methods.
     */
    public ImageDialogBuilder setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        return this;
    }

    public ImageDialogBuilder setShowImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImageDialogBuilder setBigImage(boolean bigImage) {
        this.bigImage = bigImage;
        return this;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public boolean isBigImage() {
        return bigImage;
    }

    /**
     * The compact layout of an automatic login: no message and no buttons.
     */
    public boolean isCompactAutoLogin() {
        // True only when both are set; compact with autoLogin false gives false.
        return compact && autoLogin;
    }

    /**
     * A dialog without the read-only header and without cancel leaves extra room at its bottom.
     */
    public boolean needsBottomSpacing() {
        // For example, showHeader false and allowCancel false give true, while either one being
        // true gives false.
        return !showHeader && !allowCancel;
    }

    public ImageDialogBuilder() {
        final boolean isTwsMode = Flags.isNotServerMode();
        this.retryLimit = 5;
        this.timeoutSeconds = 3;

        // The installer is queried once here, so the branding flag does not follow later changes
        // to that setting.
        boolean enabled = InstallerType.getInstance().isInstall4jWhiteLabeled();
        // When Flags.isNotServerMode() is true, the stored flag is the inverse of
        // isInstall4jWhiteLabeled; otherwise it equals it.
        this.whiteLabelBranding = isTwsMode ? !enabled : enabled;
    }

    /**
     * With Flags.isServerMode() false, selectedDevice is ignored and the result comes from
     * devices: it is null when the list is null or empty or when no entry passes isAuthorized.
     */
    public Channel findAuthorizedDevice() {
        final boolean isServerMode = Flags.isServerMode();
        Object result = this.selectedDevice;

        if (!isServerMode) {
            if (CollectionUtils.isNullOrEmpty(this.devices)) {
                return null;
            }

            // findAny may return any matching device, not necessarily the first one in list order.
            result = this.devices.stream().filter(ImageDialogBuilder::isAuthorized).findAny().orElse(null);
        }

        return (Channel) result;
    }

    /**
     * A device counts as authorized exactly when Channel.isSoft accepts it.
     */
    private static boolean isAuthorized(Channel device) {
        return Channel.isSoft(device);
    }
}
