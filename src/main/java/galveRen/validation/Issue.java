package galveRen.validation;

import galveRen.Sensor;

/**
 * One fault that validation found in a sensor's description.
 */
public class Issue {

    public enum IssueType {
        CRITICAL
    }

    /** What the user can do about the issue. */
    public String description;

    private final IssueType type;
    private final Sensor sensor;
    private String message;

    public Issue(IssueType type, Sensor sensor) {
        this.type = type;
        this.sensor = sensor;
    }

    public IssueType getType() {
        return type;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
