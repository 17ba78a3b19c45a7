package app.model;

/**
 * Immutable status entry. success is boxed, so it may be null, and both times are raw long values.
 */
public class StatusRecord {

    public final
    long startTime;

    public final
    long endTime;

    public final
    String message;

    public final
    Boolean success;

    //------------------------------------------------------------------------------------------------------------------

    public
    StatusRecord(String message, Boolean success, String failure, long startTime, long endTime) {
        this.message = message;
        this.success = success;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
