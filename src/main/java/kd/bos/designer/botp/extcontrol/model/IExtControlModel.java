/*
 * Root of the extension-control models: every model names the rule part it controls, and that part's
 * type number is what ties a model to the ExtControlElement entries stored on a rule.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;

public interface IExtControlModel {

    /**
     * 模型对应的规则部位
     */
    ExtControlModelEnum getModelEnum();
}
