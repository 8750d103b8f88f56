/*
 * Fluent builder for AutoRestartDescriptor. create() returns an empty builder, and each setter
 * stores one value and returns the same builder so calls can be chained. build() hands the builder
 * itself to the descriptor constructor. That constructor reads the private fields through the
 * static package-private accessors at the bottom, so the builder exposes no public getters.
 */
package obtator.autorestart;

import obtator.jauthentication.SessionToken;

public class AutoRestartDescriptorBuilder {

    private AutoRestartType autoRestartType;
    private String sessionId;
    private String obfuscatedLoginName;
    private SessionToken sessionToken;
    private boolean paperMode;

    /**
     * Private, so code outside this class gets instances only through create().
     */
    private AutoRestartDescriptorBuilder()
    {
        // This constructor is intentionally empty.
    }

    public static AutoRestartDescriptorBuilder create()
    {
        return new AutoRestartDescriptorBuilder();
    }

    public AutoRestartDescriptorBuilder setAutoRestartType(AutoRestartType autoRestartType)
    {
        this.autoRestartType = autoRestartType;
        return this;
    }

    public AutoRestartDescriptorBuilder setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
        return this;
    }

    public AutoRestartDescriptorBuilder setObfuscatedLoginName(String obfuscatedLoginName)
    {
        this.obfuscatedLoginName = obfuscatedLoginName;
        return this;
    }

    public AutoRestartDescriptorBuilder setSessionToken(SessionToken sessionToken)
    {
        this.sessionToken = sessionToken;
        return this;
    }

    public AutoRestartDescriptorBuilder setPaperMode(boolean paperMode)
    {
        this.paperMode = paperMode;
        return this;
    }

    /**
     * This can be called repeatedly. Each call returns a new descriptor with a snapshot of the
     * current values, and later setter calls affect only later builds. Nothing is checked, so
     * unset fields come through as null or false.
     */
    public AutoRestartDescriptor build()
    {
        return new AutoRestartDescriptor(this);
    }

    /**
     * These static accessors take the builder as an argument and are package-private; the
     * descriptor constructor uses them to copy the fields.
     */
    static AutoRestartType getAutoRestartType(AutoRestartDescriptorBuilder builder)
    {
        return builder.autoRestartType;
    }

    static String getSessionId(AutoRestartDescriptorBuilder builder)
    {
        return builder.sessionId;
    }

    static String getObfuscatedLoginName(AutoRestartDescriptorBuilder builder)
    {
        return builder.obfuscatedLoginName;
    }

    static SessionToken getSessionToken(AutoRestartDescriptorBuilder builder)
    {
        return builder.sessionToken;
    }

    static boolean isPaperMode(AutoRestartDescriptorBuilder builder)
    {
        return builder.paperMode;
    }

}
