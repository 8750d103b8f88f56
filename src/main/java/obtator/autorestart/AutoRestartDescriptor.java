/*
 * Immutable value object holding what an automatic restart needs: the restart type, a session id,
 * a login name, a session token and a paper-mode flag. AutoRestartDescriptorBuilder.build() passes
 * the builder to the package-private constructor. The constructor copies each value through the
 * builder's static package-private accessors. Because the fields are final, setter calls made on
 * the builder after build() do not change a descriptor that was already built.
 */
package obtator.autorestart;

import obtator.jauthentication.SessionToken;

public class AutoRestartDescriptor {

    private final AutoRestartType autoRestartType;
    private final String sessionId;
    private final String obfuscatedLoginName;
    private final SessionToken sessionToken;
    private final boolean paperMode;

    /**
     * Nothing is validated here. A value never set on the builder arrives as null, or as false for
     * paperMode.
     */
    AutoRestartDescriptor(AutoRestartDescriptorBuilder builder)
    {
        autoRestartType = AutoRestartDescriptorBuilder.getAutoRestartType(builder);
        sessionId = AutoRestartDescriptorBuilder.getSessionId(builder);
        obfuscatedLoginName = AutoRestartDescriptorBuilder.getObfuscatedLoginName(builder);
        sessionToken = AutoRestartDescriptorBuilder.getSessionToken(builder);
        paperMode = AutoRestartDescriptorBuilder.isPaperMode(builder);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The login name is left out of this text, while the other four fields appear in
        // declaration order.
        sb.append("AutoRestartDescriptor[")
          .append("autoRestartType=")
          .append(autoRestartType)
          .append(",sessionId=")
          .append(sessionId)
          .append(",sessionToken=")
          .append(sessionToken)
          .append(",paperMode=")
          .append(paperMode)
          .append("]");
        return sb.toString();
    }

    public AutoRestartType getAutoRestartType()
    {
        return autoRestartType;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public String getObfuscatedLoginName()
    {
        return obfuscatedLoginName;
    }

    public SessionToken getSessionToken()
    {
        return sessionToken;
    }

    public boolean isPaperMode()
    {
        return paperMode;
    }

}
