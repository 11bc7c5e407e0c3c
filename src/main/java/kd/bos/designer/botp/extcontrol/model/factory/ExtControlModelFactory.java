/*
 * Hands out the extension-control models: the eleven models of the conversion rule designer (one per
 * rule part, in the order of ExtControlModelEnum) and the write-back models, each list filtered by the
 * role the caller needs. Every call makes new instances, so no state is shared between designers.
 */
package kd.bos.designer.botp.extcontrol.model.factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.BuildRuleLockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.CarryFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.FieldMappingLockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.LockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.convert.AdvDataRangeModel;
import kd.bos.designer.botp.extcontrol.model.convert.AdvancedOptionModel;
import kd.bos.designer.botp.extcontrol.model.convert.AttachmentMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.BaseInfoModel;
import kd.bos.designer.botp.extcontrol.model.convert.BillGroupModel;
import kd.bos.designer.botp.extcontrol.model.convert.BillTypeMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.BusinessRuleModel;
import kd.bos.designer.botp.extcontrol.model.convert.DataRangeModel;
import kd.bos.designer.botp.extcontrol.model.convert.ExtendPluginModel;
import kd.bos.designer.botp.extcontrol.model.convert.FieldMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.LinkEntryModel;
import kd.bos.designer.botp.extcontrol.model.writeback.BusinessRuleWBModel;
import kd.bos.designer.botp.extcontrol.model.writeback.RewriteFormulaWBModel;

/**
 * All methods are static; each public getter rebuilds its model list, so two calls never return
 * the same model instances.
 */
public class ExtControlModelFactory {

    /**
     * 转换规则的全部模型
     */
    private static List<AbstractFieldExtControlModel> convertModels() {
        // The order here is the order callers see, since select keeps it.
        return Arrays.asList(new BaseInfoModel(), new LinkEntryModel(), new BillTypeMappingModel(),
                new FieldMappingModel(), new AttachmentMappingModel(), new BillGroupModel(), new DataRangeModel(),
                new BusinessRuleModel(), new ExtendPluginModel(), new AdvancedOptionModel(), new AdvDataRangeModel());
    }

    /**
     * 反写规则的全部模型
     */
    private static List<AbstractFieldExtControlModel> writeBackModels() {
        // Only these two models back the write-back rule; lock and view lists for it are drawn
        // from them alone.
        return Arrays.asList(new RewriteFormulaWBModel(), new BusinessRuleWBModel());
    }

    /**
     * Keeps, in input order, the models that implement role and casts them to it; a model
     * implementing several roles appears in every matching list, and no match gives an empty list.
     * For example, getWBViewModelListener gets back whichever of the two write-back models
     * implement WBViewExtControlModel.
     */
    private static <T> List<T> select(List<AbstractFieldExtControlModel> models, Class<T> role) {
        // Sized to the input because at most every model can match.
        List<T> list = new ArrayList<>(models.size());
        for (AbstractFieldExtControlModel model : models) {
            if (role.isInstance(model)) {
                list.add(role.cast(model));
            }
        }
        return list;
    }

    /**
     * Conversion models that lock parts of the designer page.
     */
    public static List<LockExtControlModel> getLockModelListener() {
        return select(convertModels(), LockExtControlModel.class);
    }

    /**
     * Conversion models shown in the ext-close panel.
     */
    public static List<ViewExtControlModel> getViewModelListener() {
        return select(convertModels(), ViewExtControlModel.class);
    }

    /**
     * Conversion models that lock field mapping rows.
     */
    public static List<FieldMappingLockExtControlModel> getFieldMappingModelListener() {
        return select(convertModels(), FieldMappingLockExtControlModel.class);
    }

    /**
     * Conversion models that lock the rule-building buttons.
     */
    public static List<BuildRuleLockExtControlModel> getBuildRuleLockModelListener() {
        return select(convertModels(), BuildRuleLockExtControlModel.class);
    }

    /**
     * Conversion models whose controlled parts are carried into a new rule.
     */
    public static List<CarryFieldExtControlModel> getCarryModelListener() {
        return select(convertModels(), CarryFieldExtControlModel.class);
    }

    /**
     * Same lock role, but drawn from the write-back models.
     */
    public static List<LockExtControlModel> getWBLockModelListener() {
        return select(writeBackModels(), LockExtControlModel.class);
    }

    /**
     * Write-back models shown in the write-back ext-close panel.
     */
    public static List<WBViewExtControlModel> getWBViewModelListener() {
        return select(writeBackModels(), WBViewExtControlModel.class);
    }
}
