/*
 * A model shown in the write-back rule's ext-close panel. That panel shows every model at once, each
 * in its own global container and entry, so the model names the container, the entry and the entry's
 * columns (number, name, enable edit, prohibit delete) instead of a designer tab.
 */
package kd.bos.designer.botp.extcontrol.model;

public interface WBViewExtControlModel extends ViewExtControlModel {

    /**
     * 反写面板不分页签
     */
    @Override
    default String getTabKeyInParentView() {
        return null;
    }

    String getGlobalContainer();

    String getEntryKey();

    String getTableColumn4Number();

    String getTableColumn4Name();

    String getTableColumn4EnableEdit();

    String getTableColumn4ProhibitDelete();
}
