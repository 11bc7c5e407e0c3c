/*
 * Editor of a combo field's items. Only its serialization holder is part of this project: the
 * designer hands it to the DC JSON binder as the known type, so that combo items serialize under
 * "Items" the way the combo item selector reads them.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.entity.ValueMapItem;

public class ComboItemsEditPlugin {

    /**
     * 下拉项的序列化容器
     */
    public static class ComboJsonSerializer {
        private List<ValueMapItem> items = new ArrayList<>();

        @CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
        public List<ValueMapItem> getItems() {
            return items;
        }

        public void setItems(List<ValueMapItem> items) {
            this.items = items;
        }
    }
}
