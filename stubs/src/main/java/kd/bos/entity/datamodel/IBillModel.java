// Stand-in for the host platform's interface: the data of a bill form.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
}
