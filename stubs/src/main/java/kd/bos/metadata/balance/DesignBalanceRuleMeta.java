// Stand-in for the host platform's class: the stored (design) form of a balance update rule.
package kd.bos.metadata.balance;

import kd.bos.metadata.DesignMeta;

public class DesignBalanceRuleMeta extends DesignMeta {
}
