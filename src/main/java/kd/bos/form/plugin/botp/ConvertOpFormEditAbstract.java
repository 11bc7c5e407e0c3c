/*
 * Base of the convert-operation dialog plug-ins. It holds the ConvertOpParameter that a dialog reads
 * lazily from its show parameters and then shares between its steps; the form events are those of
 * AbstractFormPlugin.
 */
package kd.bos.form.plugin.botp;

import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class ConvertOpFormEditAbstract extends AbstractFormPlugin {
    /**
     * The dialog's parameter; null until the dialog first reads it.
     */
    protected ConvertOpParameter opParameter;
}
