/*
 * Checked exception that wraps a BillingResult, so callers can recover the response and message
 * from a caught exception. The int-and-message constructors build the result first, and each
 * constructor ends in the one that sets both the exception message and the stored result.
 */
package com.ixlelio.wsutils.billing;

/**
 * Exception carrying a {@link BillingResult}.
 */
public final class BillingResultException extends Exception
{
    BillingResult mResult;

    public BillingResultException(BillingResult result)
    {
        this(result, null);
    }

    public BillingResultException(BillingResult result, Exception cause)
    {
        // The exception message is read from the result, so result must be non-null before mResult
        // is stored.
        super(result.getMessage(), cause);
        mResult = result;
    }

    public BillingResultException(int response, String message)
    {
        this(new BillingResult(response, message));
    }

    public BillingResultException(int response, String message, Exception cause)
    {
        this(new BillingResult(response, message), cause);
    }

    /**
     * @return the result
     */
    public final BillingResult getResult()
    {
        return mResult;
    }
}
