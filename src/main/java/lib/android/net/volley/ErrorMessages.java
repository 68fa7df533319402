package lib.android.net.volley;

/**
 * Texts for failures that carry no message of their own, and the last failure seen.
 */
public final class ErrorMessages {

    private static final ErrorMessages instance = new ErrorMessages();

    public String serverError = "Something went wrong on the server. Please try again later.";
    public String parseError = "The server's reply could not be read. Please try again later.";
    /**
     * Set by every failed request, so a screen can show why the last call failed.
     */
    public volatile String lastErrorMessage;

    private ErrorMessages() {
    }

    public static ErrorMessages getInstance() {
        return instance;
    }
}
