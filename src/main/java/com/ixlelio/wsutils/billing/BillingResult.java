package com.ixlelio.wsutils.billing;

/**
 * The outcome of a billing operation: a response code of the store (0 = OK) or of the helper
 * (BillingHelper.ERROR_*), and a message.
 */
public class BillingResult
{
    private final int mResponse;
    private final String mMessage;

    public BillingResult(int response, String message)
    {
        mResponse = response;
        mMessage = message == null || message.trim().length() == 0 ? BillingHelper.getResponseDesc(response)
                : message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "BillingResult: " + mMessage;
    }
}
