// Stand-in for the host platform's class: one field mapping of a conversion rule: target field from a source field, a formula, by conditions or a constant.
package kd.bos.entity.botp;

public class FieldMapItem {
    private String targetFieldKey;
    private FieldConvertType convertType = FieldConvertType.SourceField;
    private String sourceFieldKey;
    private CRFormula formula;
    private String valByCondiionsString;
    private String isv;

    public String getTargetFieldKey() { return targetFieldKey; }
    public void setTargetFieldKey(String targetFieldKey) { this.targetFieldKey = targetFieldKey; }
    public FieldConvertType getConvertType() { return convertType; }
    public void setConvertType(FieldConvertType convertType) { this.convertType = convertType; }
    public String getSourceFieldKey() { return sourceFieldKey; }
    public void setSourceFieldKey(String sourceFieldKey) { this.sourceFieldKey = sourceFieldKey; }
    public CRFormula getFormula() { return formula; }
    public void setFormula(CRFormula formula) { this.formula = formula; }
    public String getValByCondiionsString() { return valByCondiionsString; }
    public void setValByCondiionsString(String valByCondiionsString) { this.valByCondiionsString = valByCondiionsString; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
}
