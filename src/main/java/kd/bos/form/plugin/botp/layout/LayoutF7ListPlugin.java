/*
 * Plug-in of the mobile layout lookup list opened by BaseLayoutConfigEdit. Bill and base form
 * layouts are listed as their mobile counterparts: each row is passed through
 * BotpLayoutManager.resetMobileLayout before the list shows it, the same reset the dialog applies
 * to the picked layouts.
 */
package kd.bos.form.plugin.botp.layout;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforePackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class LayoutF7ListPlugin extends AbstractListPlugin {

	@Override
	public void beforePackageData(BeforePackageDataEvent e) {
		BotpLayoutManager botpLayoutManager = new BotpLayoutManager();
		for (DynamicObject formMeta : e.getPageData()) {
			botpLayoutManager.resetMobileLayout(formMeta);
		}
	}
}
