// Stand-in for the host platform's class: one write-back formula: the source bill field it writes and the formula over the target bill.
package kd.bos.entity.botp;

public class WriteBackFormula {
    private String id;
    private String sourceFieldKey;
    private CRFormula formula = new CRFormula();
    private String description;
    private String isv;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSourceFieldKey() { return sourceFieldKey; }
    public void setSourceFieldKey(String sourceFieldKey) { this.sourceFieldKey = sourceFieldKey; }
    public CRFormula getFormula() { return formula; }
    public void setFormula(CRFormula formula) { this.formula = formula; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
