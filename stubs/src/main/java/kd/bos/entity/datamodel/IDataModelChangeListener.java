// Stand-in for the host platform's interface: hears value changes of a model.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {

    default void propertyChanged(PropertyChangedArgs e) {
    }
}
