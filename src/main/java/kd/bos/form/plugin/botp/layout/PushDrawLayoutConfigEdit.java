/*
 * Maps option "push" to Push and any other to Draw, then delegates the bill-number lookup to
 * queryBillNumberByOpType.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.List;

import kd.bos.entity.botp.ConvertOpType;

public class PushDrawLayoutConfigEdit extends BaseLayoutConfigEdit {

    @Override
    protected List<String> queryBillNumberListFromDB(String fromFormId, String option) {
        ConvertOpType opType = "push".equals(option) ? ConvertOpType.Push : ConvertOpType.Draw;
        return queryBillNumberByOpType(opType);
    }
}
