/*
 * Keys of the write-back rule designer form that its plug-in and the write-back ext-control models
 * share. As interface fields they are public, static and final.
 */
package kd.bos.designer.botp.common;

public interface WBRuleFormConst {
}
