package com.ixlelio.wsutils.objects;

/**
 * Object class for errors coming from the Web Services
 */
public class APIError {

    private static final String TAG = APIError.class.getName();

    /**
     * Fields start as "". The getters also map a null passed to the setters back to "", so callers
     * never receive null.
     */
    private String error = "";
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
        if (error == null) return "";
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
