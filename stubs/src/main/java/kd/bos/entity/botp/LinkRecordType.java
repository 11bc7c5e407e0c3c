// Stand-in for the host platform's enum: whether a conversion records the links of the rows.
package kd.bos.entity.botp;

public enum LinkRecordType {
    None, Link
}
