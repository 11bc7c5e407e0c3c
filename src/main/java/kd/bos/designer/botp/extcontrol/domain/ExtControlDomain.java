/*
 * Base of the conversion rule's extension-control domains: gives them the helper that shows the
 * ext-close panel in the designer and takes its data back.
 */
package kd.bos.designer.botp.extcontrol.domain;

import kd.bos.designer.botp.extcontrol.helper.ShowFormHelper;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class ExtControlDomain {

    protected ShowFormHelper getShowFormHelper(AbstractFormPlugin plugin) {
        return new ShowFormHelper(plugin);
    }
}
