// Stand-in for the host platform's enum: the kind of conversion: push, draw or a special push.
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push, Draw, SpecPush
}
