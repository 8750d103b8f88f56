package jutils.crypt;

public class CryptException extends Exception
{

    public CryptException(String message)
    {
        super(message);
    }

    public CryptException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CryptException(Throwable cause)
    {
        super(cause);
    }
    static
    {
        if (!isDisabled()) setEnabled(true);
    }

    private static boolean enabled;

    /**
     * @param enabled the new value of the flag
     */
    public static void setEnabled(boolean enabled)
    {
        CryptException.enabled = enabled;
    }

    /**
     * @return whether the flag is set
     */
    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * @return whether the flag is not set
     */
    public static boolean isDisabled()
    {
        if (!isEnabled()) return true;
        return false;
    }
}
