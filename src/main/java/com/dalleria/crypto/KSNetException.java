package com.dalleria.crypto;

public class KSNetException extends Exception
{
    private static final long serialVersionUID = 1L;

    public KSNetException(String message)
    {
        super(message);
    }

    public KSNetException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
