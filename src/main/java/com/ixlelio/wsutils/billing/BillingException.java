/*
 * Checked exception for billing failures, optionally carrying a message.
 */
package com.ixlelio.wsutils.billing;

public final class BillingException extends Exception
{
    private static final long serialVersionUID = 1l;

    public BillingException()
    {
    }

    public BillingException(String message)
    {
        super(message);
    }
}
