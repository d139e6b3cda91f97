package com.ixlelio.wsutils.objects;

/**
 * Object class for errors coming from the Web Services
 */
public class APIError {

    private static final String TAG = APIError.class.getName();

    /**
     * error stays null unless the answer carries one, as its callers test; error_description
     * starts as "" and its getter maps null back to "".
     */
    private String error;
    private String error_description = "";

    /**
     * Default constructor for response
     */
    public APIError() {

    }

    /**
     * Returns the error
     *
     * @return Error
     */
    public String getError() {
        return error;
    }

    /**
     * Returns the description of the error thrown by the API
     *
     * @return Error description
     */
    public String getError_description() {
        if (error_description == null) return "";
        return error_description;
    }

    /**
     * Sets the error
     *
     * @param error Error string from the API
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * Sets the error description
     *
     * @param error_description Error description from the API
     */
    public void setError_description(String error_description) {
        this.error_description = error_description;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null set through a setter appears here as "null", unlike in
        // the getters.
        return "APIError{" +
                "error='" + error + '\'' +
                ", error_description='" + error_description + '\'' +
                '}';
    }
}
