// Stand-in for the host platform's enum: the kind of a conversion: push or draw.
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push, Draw
}
