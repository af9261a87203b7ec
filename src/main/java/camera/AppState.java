package camera;

/**
 * Lazily created, process-wide holder. Its public fields start empty and any caller can change
 * them.
 */
public class AppState {
    public String firstValue = "";
    public String secondValue = "";
    public String thirdValue = "";
    /**
     * The HC review and reservation web pages of the configure reply.
     */
    public String reviewUrl, reservationUrl;
    private static AppState instance = null;

    private AppState() {
        // Constructor hidden because this is a singleton
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
