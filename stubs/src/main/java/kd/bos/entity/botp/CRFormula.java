// Stand-in for the host platform's class: a formula of a rule: the expression and its descriptions.
package kd.bos.entity.botp;

public class CRFormula implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String expression = "";
    private String exprDesc = "";
    private String exprTran = "";

    public String getExpression() { return expression; }
    public void setExpression(String expression) { this.expression = expression; }
    public String getExprDesc() { return exprDesc; }
    public void setExprDesc(String exprDesc) { this.exprDesc = exprDesc; }
    public String getExprTran() { return exprTran; }
    public void setExprTran(String exprTran) { this.exprTran = exprTran; }
}
