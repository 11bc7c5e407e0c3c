// Stand-in for the host platform's class: a bill the current bill converts to or from, with the rules of that route.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.botp.runtime.ConvertOpRule;

public class ConvertBill implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private String entityName;
    private List<ConvertOpRule> rules = new ArrayList<>();
    /** The third-party system the bill belongs to; null for the platform's own bills. */
    private String thirdSystem;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public List<ConvertOpRule> getRules() { return rules; }
    public String getThirdSystem() { return thirdSystem; }
    public void setThirdSystem(String thirdSystem) { this.thirdSystem = thirdSystem; }

    public ConvertBill() {
    }

    public ConvertBill(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
