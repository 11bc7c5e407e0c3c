// Stand-in for the host platform's class: the result of checking rules: the faults found, each with where it is.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private List<String> messages = new ArrayList<>();

    public boolean isPass() {
        return messages.isEmpty();
    }

    public List<String> getMessages() { return messages; }
    public void setMessages(List<String> messages) { this.messages = messages; }

    public void addError(CheckPoint point, String message) {
        String where = point == null ? "" : point.getFullName();
        messages.add(where.isEmpty() ? message : where + ": " + message);
    }
}
