package obtator.trader.common.url;

/**
 * Where the launcher connects: the normal hosts, or the smoke-test hosts (see
 * UrlFormatter.getHostIp). The value is kept in the ini entry [Communication] useCookbook; the
 * default mode stores nothing.
 */
public enum CookbookMode {
    DEFAULT(""),
    SMOKE("smoke"),
    CCP_SMOKE("ccpsmoke");

    private final String jtsIniValue;

    CookbookMode(String jtsIniValue) {
        this.jtsIniValue = jtsIniValue;
    }

    public String jtsIniValue() {
        return jtsIniValue;
    }

    /**
     * @return the mode stored under the given ini value, DEFAULT for an empty or unknown one
     */
    public static CookbookMode fromIniValue(String value) {
        for (CookbookMode mode : values()) {
            if (mode.jtsIniValue.equalsIgnoreCase(value == null ? "" : value.trim())) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
