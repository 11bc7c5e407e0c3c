/*
 * Plain data holder for one extension-control setting read from configuration, naming a control
 * key, whether it is global or multi-select, the module it belongs to, and its enable, required
 * and no-delete flags. ConvertConfigToModel groups these objects by type and module and copies the
 * key and flags into one ExtControlParam.Param per object.
 */
package kd.bos.designer.botp.extcontrol.helper;

public class BotpExtPropertyConfig {
    /**
     * global,multi
     */
    private String type;
    /**
     * 具体的模块
     */
    private String modelType;
    /**
     * 控制的字段/按钮
     */
    private String key;

    /**
     * 是否必填
     */
    private boolean mustInput;
    /**
     * 禁止删除
     */
    private boolean noDelete;
    /**
     * 是否启用
     */
    private boolean enable;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The value picks the module list the setting joins in ConvertConfigToModel, such as
     * "baseInfo" or "baseInfo_wb"; a value matching no listed module makes the setting drop out
     * without error.
     */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public boolean getNoDelete() {
        return noDelete;
    }

    public void setNoDelete(boolean noDelete) {
        this.noDelete = noDelete;
    }
}
