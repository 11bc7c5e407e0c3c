// Stand-in for the host platform's class: a value chosen by conditions: the first item whose condition holds gives its formula.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CRValByConditions {
    private String description = "";
    private List<Item> items = new ArrayList<>();

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }

    public static class Item {
        private CRCondition condition = new CRCondition();
        private CRFormula formula = new CRFormula();

        public CRCondition getCondition() { return condition; }
        public void setCondition(CRCondition condition) { this.condition = condition; }
        public CRFormula getFormula() { return formula; }
        public void setFormula(CRFormula formula) { this.formula = formula; }
    }
}
