// Stand-in for the host platform's class: the texts per language of a stored balance update rule.
package kd.bos.metadata.balance;

public class DesignBalanceRuleMetaL {
}
