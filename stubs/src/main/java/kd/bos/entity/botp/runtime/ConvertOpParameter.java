// Stand-in for the host platform's class: what a push or draw dialog was opened for.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.botp.ConvertOpType;

public class ConvertOpParameter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private ConvertOpType opType;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public ConvertOpType getOpType() {
        return opType;
    }

    public void setOpType(ConvertOpType opType) {
        this.opType = opType;
    }
}
