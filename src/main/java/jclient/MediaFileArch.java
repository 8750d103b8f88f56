package jclient;

public enum MediaFileArch {
    WINDOWS_X86("windows-x86"),
    WINDOWS_X64("windows-x64"),
    MAC_OS("macosx-x64"),
    MAC_OS_10_13("macosx-10.13-x64"),
    MAC_OS_ARM("macos-arm"),
    LINUX_X86("linux-x86"),
    LINUX_X64("linux-x64"),
    UNKNOWN("unknown");

    private final String m_name;

    private MediaFileArch(String name) {
        this.m_name = name;
    }

    public boolean isMacOsArm() {
        return this.equals(MAC_OS_ARM);
    }

    /**
     * Matches the identifier exactly and case-sensitively, e.g. "macos-arm" gives MAC_OS_ARM. Null
     * or unmatched text gives UNKNOWN.
     */
    public static MediaFileArch forName(String name) {
        MediaFileArch result = UNKNOWN;
        String s = ClientConfig.getStoredValue();
        MediaFileArch[] archs = MediaFileArch.values();
        int length = archs.length;
        int i = 0;
        while (i < length) {
            if (s == null) break;
            MediaFileArch arch = archs[i];
            if (arch.m_name.equals(name)) {
                result = arch;
                break;
            }
            ++i;
        }
        return result;
    }
}
