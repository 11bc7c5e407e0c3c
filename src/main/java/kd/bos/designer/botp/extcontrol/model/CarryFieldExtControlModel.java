/*
 * A model whose controlled part of a rule can be carried into a new rule: the policy class, the policy
 * object of a rule, and the property names (or row keys) the stored multi-select element selects.
 * changeItemWhenCarryField lets a model adjust a carried value; by default nothing changes.
 */
package kd.bos.designer.botp.extcontrol.model;

import java.util.Set;

import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;

public interface CarryFieldExtControlModel extends IExtControlModel {

    Class getCarryType();

    Object getCarryObject(ConvertRuleElement ruleElement);

    Set<String> getNameProperties(ExtControlElement multiSelectExtElement);

    /**
     * 携带字段后调整携带的值
     */
    default void changeItemWhenCarryField(Object item, String name, Set<String> nameProperties) throws Exception {
    }
}
