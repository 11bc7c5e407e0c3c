// Stand-in for the host platform's class: the arguments asking which target organisations a push may choose from.
package kd.bos.entity.botp.runtime;

public class GetTargetOptionalOrgsArgs extends ConvertArgs {
}
