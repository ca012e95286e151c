package galveRen.validation;

import java.util.ArrayList;

/**
 * Collects the issues that the payloads' checkValidity find.
 */
public class Validator {

    private final ArrayList<Issue> issues = new ArrayList<>();

    public void addIssue(Issue issue) {
        issues.add(issue);
    }

    public ArrayList<Issue> getIssues() {
        return issues;
    }
}
