/*
 * Base of the write-back rule's extension-control domains: gives them the helper that shows the
 * write-back ext-close panel and takes its data back.
 */
package kd.bos.designer.botp.extcontrol.domain;

import kd.bos.designer.botp.extcontrol.helper.WBShowFormHelper;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class WBExtControlDomain {

    protected WBShowFormHelper getShowFormHelper(AbstractFormPlugin plugin) {
        return new WBShowFormHelper(plugin);
    }
}
