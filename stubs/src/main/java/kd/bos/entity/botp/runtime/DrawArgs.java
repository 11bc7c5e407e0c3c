// Stand-in for the host platform's class: the arguments of a draw into an open target bill.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class DrawArgs extends ConvertArgs {
    private List<String> clearEntrys = new ArrayList<>();
    private String taskId;

    public List<String> getClearEntrys() { return clearEntrys; }
    public void setClearEntrys(List<String> clearEntrys) { this.clearEntrys = clearEntrys; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
}
