/*
 * Holds login limits, either decoded from one packed int or given directly, plus the list of
 * offered channels with one selected entry. Both constructors fill the types list, and
 * getSelectedType reads it at selectedIndex, which starts at 0 and changes only through
 * selectType. The labels and the long-password and SSO flags are plain values set and read back
 * through their accessors.
 */
package obtator.jauthentication;

import java.util.ArrayList;
import java.util.List;

public class AuthParams {

    private final int pwdLength;

    private final int softLength;

    private boolean allowLongPwd;
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * @return the pwdLength
     */
    public int getPwdLength() {
        return pwdLength;
    }

    /**
     * @return the softLength
     */
    public int getSoftLength() {
        return softLength;
    }

    /**
     * @return the allowLongPwd
     */
    public boolean isAllowLongPwd() {
        return allowLongPwd;
    }

    /**
     * Returned as-is by getTypes, so callers' changes alter this list; getSelectedType indexes it
     * directly, so a selectedIndex beyond its size throws IndexOutOfBoundsException.
     */
    private final List<Channel> types = new ArrayList<>();

    /**
     * @return the primaryLabel
     */
    public String getPrimaryLabel() {
        return primaryLabel;
    }

    /**
     * @return the secondaryLabel
     */
    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    /**
     * @return the types
     */
    public List<Channel> getTypes() {
        return types;
    }

    /**
     * Index into types; it stays 0 unless selectType finds the given channel.
     */
    private int selectedIndex = 0;

    private boolean ssoEnabled;

    /**
     * @return the ssoEnabled
     */
    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    private String primaryLabel;

    private String secondaryLabel;

    /**
     * @param allowLongPwd the allowLongPwd to set
     */
    public void setAllowLongPwd(boolean allowLongPwd) {
        this.allowLongPwd = allowLongPwd;
    }

    /**
     * @param singleSignOnEnabled the singleSignOnEnabled to set
     */
    public void setSsoEnabled(boolean singleSignOnEnabled) {
        this.ssoEnabled = singleSignOnEnabled;
    }

    /**
     * @param presetLabel the presetLabel to set
     */
    public void setPrimaryLabel(String presetLabel) {
        this.primaryLabel = presetLabel;
    }

    /**
     * @param altPasswordLabel the altPasswordLabel to set
     */
    public void setSecondaryLabel(String altPasswordLabel) {
        this.secondaryLabel = altPasswordLabel;
    }

    /**
     * Outside server mode, selects the first position where types holds an equal channel; an
     * unknown channel is only logged and leaves the selection as it was. In server mode the call
     * only logs and never changes the selection.
     */
    void selectType(Channel type) {
        boolean serverMode = Flags.isServerMode();
        int index = types.indexOf(type);
        if (!serverMode) {
            if (index < 0) {
                AuthenticationBase.getLogger().info("AuthConfig.AuthConfig: attempt set {} which out of range {}", type, types);
                return;
            }

            selectedIndex = index;
            return;
        }

        AuthenticationBase.getLogger().info("AuthConfig.AuthConfig: attempt set {} which out of range {}", type, types);
    }

    /**
     * Unpacks four-bit fields by dividing and masking: value 801 (0x321) gives pwdLength 801 & 15
     * = 1, softLength 50 & 15 = 2, and 801 / 256 = 3 becomes the single channel type. Bits above
     * the third nibble are dropped, and for negative input the division rounds toward zero rather
     * than acting as a shift.
     */
    public AuthParams(int value) {
        this.pwdLength = (value / 1) & 0xf;
        this.softLength = (value / 16) & 0xf;

        int typeValue = (value / 256) & 0xf;
        types.add(new Channel(typeValue, 0, ""));
    }

    /**
     * Copies the given channels into the list; a null list throws NullPointerException, and an
     * empty one leaves getSelectedType throwing at index 0.
     */
    public AuthParams(int pwdLength, int softLength, List<Channel> authTypes) {
        this.pwdLength = pwdLength;
        this.softLength = softLength;
        types.addAll(authTypes);
    }

    /**
     * When Flags.isNotServerMode() is false, the answer is whether the first entry equals
     * Channel.EMPTY, and false for an empty list. Otherwise it returns true as soon as any entry
     * differs from Channel.EMPTY, and false when none does.
     */
    public boolean hasOnlyDefaultType() {
        boolean notServerMode = Flags.isNotServerMode();
        boolean hasNonDefault = false;
        for (Channel t : types) {
            boolean isDefault = Channel.EMPTY.equals(t);
            if (!notServerMode) {
                return isDefault;
            }

            if (!isDefault) {
                hasNonDefault = true;
                break;
            }
        }

        return hasNonDefault;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty; the int constructor always adds one
     * entry, so it never leaves the list empty.
     */
    public Channel getSelectedType() {
        return types.get(selectedIndex);
    }

    public int getSelectedTypeValue() {
        return getSelectedType().getType();
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append("AuthConfig [pwd=")
            .append(pwdLength)
            .append(", soft=")
            .append(softLength)
            .append(types)
            .append(" ,m_allowLongPwd=")
            .append(allowLongPwd)
            .append("]")
            .toString();
    }
}
