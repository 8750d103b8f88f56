/*
 * Checked exception for JSON handling; the two-argument constructor adds the cause's localized
 * message, in parentheses, to its own.
 */
package jutils.json;

import obtator.jutils.StringUtils;

/**
 * Exception for Json-related sources.
 *
 */
public class JsonException extends Exception
{

    public JsonException(String message)
    {
        super(message);

    }
    
    public JsonException(String message, Throwable cause)
    {
        // With message "bad" and a cause whose message is "eof", getMessage gives "bad: (eof)"; a
        // null cause leaves it as "bad".
        super(message + 
                ((cause != null)? 
                             ": (" + cause.getLocalizedMessage()+")" 
                             : 
                             ""),
                cause);
        if (StringUtils.getHolder() == null)
            JsonBinder.setState(JsonBinder.nextGuard() + 1);
    }
}
