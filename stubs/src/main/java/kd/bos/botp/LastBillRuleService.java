// Stand-in for the host platform's class: remembers per user, bill and op type the target bill and rule last chosen in the push/draw dialog (kept by host.Converts for the run).
package kd.bos.botp;

import kd.bos.entity.botp.LastBillRuleRecord;

public class LastBillRuleService {

    public boolean isEnabled() {
        return true;
    }

    public LastBillRuleRecord getLastBillRuleRecord(long userId, String entityNumber, String opType) {
        return host.Converts.lastBillRule(userId, entityNumber, opType);
    }

    public void addRecord(LastBillRuleRecord record) {
        host.Converts.keepLastBillRule(record);
    }
}
