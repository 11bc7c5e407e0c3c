// Stand-in for the host platform's interface: the data of a bill form.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    /** Shows another object (e.g. a converted bill) as the model's data. */
    void push(Object dataEntity);
}
