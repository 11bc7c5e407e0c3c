/*
 * Factory control of a conversion route: whether other developers may create new rules on it, and
 * whether a new rule is first filled from a chosen factory rule ("carry"). Both come from the route's
 * control settings (CarryParamDataHelper), read at call time through the bill number suppliers; the
 * factory developer is never restricted. carryRule copies into the new rule what the chosen rule's
 * multi-select control elements select: whole rows for entry models (matched by their key), property
 * values for the others, plus the control elements themselves so the carried parts stay controlled.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.botp.common.RuleFormConst;
import kd.bos.designer.botp.extcontrol.helper.CarryParamDataHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.designer.botp.extcontrol.model.CarryFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.form.IFormView;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Factory control of a conversion route: who may create rules on it, whether a new rule is
 * pre-filled from a chosen rule, and the copying itself.
 */
public class ExtControlCarryDomain extends ExtControlDomain {

    /**
     * Both suppliers are called on every settings lookup, so the bill pair in effect at that
     * moment is the one used.
     */
    private Supplier<String> sourceEntityNumberFunc;
    private Supplier<String> targetEntityNumberFunc;
    private CarryParamDataHelper carryParamDataHelper = new CarryParamDataHelper();

    public ExtControlCarryDomain(Supplier<String> sourceEntityNumberFunc, Supplier<String> targetEntityNumberFunc) {
        this.sourceEntityNumberFunc = sourceEntityNumberFunc;
        this.targetEntityNumberFunc = targetEntityNumberFunc;
    }

    /**
     * Returns the route's control settings for the current source and target bills; callers treat
     * null as no control set for the route.
     */
    private DynamicObject loadSettings() {
        return carryParamDataHelper.loadData(sourceEntityNumberFunc.get(), targetEntityNumberFunc.get());
    }

    /**
     * 创建规则控制按钮只对出厂开发商显示
     */
    public void visitExtControlButton(IFormView parentView) {
        // The create-rule control button is visible only to the factory developer.
        parentView.setVisible(RuleIsvHelper.isKindeeIsv(), RuleFormConst.BTN_CONTROL_CREATERULE);
    }

    /**
     * 是否允许新建规则：出厂开发商、未设置出厂控制的路线，或设置允许新建
     */
    public boolean enableNew() {
        // The factory developer is never restricted, whatever the route settings say.
        if (RuleIsvHelper.isKindeeIsv()) {
            return true;
        }
        DynamicObject settings = loadSettings();
        // With no settings creation stays open; otherwise the fenablenew flag decides.
        return settings == null || settings.getBoolean("fenablenew");
    }

    /**
     * 新建规则时是否携带出厂规则
     */
    public boolean enableCarry() {
        // The factory developer never gets a carried rule, even if fenablecarry is set.
        if (RuleIsvHelper.isKindeeIsv()) {
            return false;
        }
        DynamicObject settings = loadSettings();
        // Carrying needs both settings and the fenablecarry flag, so no settings means false.
        return settings != null && settings.getBoolean("fenablecarry");
    }

    /**
     * 把选中规则受控的内容携带到新规则
     */
    public void carryRule(ConvertRuleMetadata newRuleMeta, ConvertRuleMetadata currRuleMeta) {
        ConvertRuleElement newRule = newRuleMeta.getRuleElement();
        ConvertRuleElement currRule = currRuleMeta.getRuleElement();
        try {
            // Each carry model is checked against every element of the chosen rule; an element
            // counts only if it is a multi-select condition of that model's type, and several such
            // elements each carry in turn.
            for (CarryFieldExtControlModel model : ExtControlModelFactory.getCarryModelListener()) {
                for (ExtControlElement element : currRule.getExtElements()) {
                    if (element.getType() == ExtControlElement.TypeEnum.MULTISELECT_CONDITION.getType()
                            && element.getModelType() == model.getModelEnum().getType()) {
                        carry(model, model.getNameProperties(element), model.getCarryObject(currRule),
                                model.getCarryObject(newRule));
                    }
                }
            }
        } catch (Exception e) {
            // Reflection failures are wrapped unchecked, so a failed carry ends the whole call
            // before the ext elements are copied.
            throw new IllegalStateException(e);
        }
        // The new rule gets its own list holding the same element objects, so what was carried
        // stays under the same control.
        newRule.setExtElements(new ArrayList<>(currRule.getExtElements()));
    }

    @SuppressWarnings("unchecked")
    private void carry(CarryFieldExtControlModel model, Set<String> names, Object source, Object target)
            throws Exception {
        // Entry-type models copy whole rows: a row is taken when its primary key, as text, is one
        // of the selected names.
        if (model instanceof AbstractEntryExtControlModel) {
            // 分录型：按主键携带策略中列表的行
            Method pkMethod = ((AbstractEntryExtControlModel) model).getReadMethodFromEntryPk();
            for (PropertyDescriptor desc : PropertyUtils.getPropertyDescriptors(source)) {
                // Only list-typed properties that have a setter are scanned; other properties are
                // left alone.
                if (!List.class.isAssignableFrom(desc.getPropertyType()) || desc.getWriteMethod() == null) {
                    continue;
                }
                // Rows are appended to the list the target's getter returns, and the row objects
                // themselves are added. For example, with names {"e1"}, a source row whose key is
                // e1 is appended to the target's matching list.
                List<Object> targetItems = (List<Object>) desc.getReadMethod().invoke(target);
                for (Object item : (List<Object>) desc.getReadMethod().invoke(source)) {
                    // Rows of another class are skipped, since the key getter can only be called
                    // on its declaring class.
                    if (pkMethod.getDeclaringClass().isInstance(item)
                            && names.contains(String.valueOf(pkMethod.invoke(item)))) {
                        targetItems.add(item);
                    }
                }
            }
            // Entry models stop here, so the property path below runs only for field-type models.
            return;
        }
        // 字段型：按属性名携带值
        for (String name : names) {
            // Names that the source cannot read or the target cannot write are skipped silently.
            if (PropertyUtils.isReadable(source, name) && PropertyUtils.isWriteable(target, name)) {
                Object value = PropertyUtils.getProperty(source, name);
                PropertyUtils.setProperty(target, name, value);
                // After each copy the model is told the value and name, with the full name set, so
                // it can adjust its related items.
                model.changeItemWhenCarryField(value, name, names);
            }
        }
    }
}
