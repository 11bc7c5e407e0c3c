/*
 * Describes what part of a page to lock: either a set of fields (type 0) or rows of one entry grid
 * (type 1), set up through static factories that fill only the fields matching that type. Row
 * locks also carry rows whose deletion is locked, bill numbers excluded from linking, and a map
 * from button key to the rows that button is disabled for. All sets and arrays are stored as
 * passed in and handed out by the getters.
 */
package kd.bos.designer.botp.extcontrol.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 页面锁定
 */
public class PageLockModel {
	/**
	 * 类别，0表示字段锁定，1表示行锁定
	 */
	private int type;
	/**
	 * 分录名称
	 */
	private String entryGridNumber;
	/**
	 * 锁定行
	 */
	private Set<Integer> lockRows;
	/**
	 * 删除行锁定
	 */
	private Set<Integer> delRows;
	/**
	 * 固定锁定字段
	 */
	private String[] lockFields;
	/**
	 * 解锁字段
	 */
	private Set<String> unlockFields = new HashSet<>(2);

	/**
	 * 不建立上下游关联的单据编号
	 */
	private Set<String> noLinkNums;
	/**
	 * 按钮禁用控制行
	 */
	private Map<String, Set<Integer>> buttonForLockRows;

	/**
	 * Creates a field lock that keeps the default empty unlockFields set and the caller's array
	 * itself.
	 */
	public static PageLockModel createInstanceByFields(String[] fields) {
		PageLockModel pageLock = new PageLockModel();
		pageLock.type = 0;
		pageLock.lockFields = fields;
		return pageLock;
	}

	/**
	 * Replaces the default empty set with the caller's set, which can be null.
	 */
	public static PageLockModel createInstanceByFields(String[] fields, Set<String> unlockFields) {
		PageLockModel pageLock = new PageLockModel();
		pageLock.type = 0;
		pageLock.lockFields = fields;
		pageLock.unlockFields = unlockFields;
		return pageLock;
	}

	public static PageLockModel createInstanceByRows(String entryGridNumber, Set<Integer> lockRows) {
		// Passes nulls for the rest, so delRows becomes an empty set and buttonForLockRows stays
		// null.
		return createInstanceByRows(entryGridNumber, lockRows, null,null,null,null);
	}

	public static PageLockModel createInstanceByRows(String entryGridNumber, Set<Integer> lockRows
			,Set<Integer> delRows,Set<String> noLinkNums,Set<String> buttonNums,String deleteBtn) {
		PageLockModel pageLock = new PageLockModel();
		pageLock.type = 1;
		pageLock.entryGridNumber = entryGridNumber;
		pageLock.lockRows = lockRows;
		if(delRows == null){
			pageLock.delRows = new HashSet<>(2);
		}else{
			pageLock.delRows = delRows;
		}
		pageLock.noLinkNums = noLinkNums;
		// Null or empty buttonNums leaves buttonForLockRows null. For example, buttons {a, del}
		// with deleteBtn del map a to lockRows and del to delRows.
		if (CollectionUtils.isNotEmpty(buttonNums)) {
			Map<String, Set<Integer>> buttonForLockRows = new HashMap<>(buttonNums.size());
			for (String buttonNum : buttonNums) {
				// The delete button gets the delRows argument as passed, so it maps to null when
				// that argument was null, even though the field holds an empty set.
				if(buttonNum.equals(deleteBtn)){
					buttonForLockRows.put(buttonNum, delRows);
				}else{
					buttonForLockRows.put(buttonNum, lockRows);
				}
			}
			pageLock.buttonForLockRows = buttonForLockRows;
		}
		return pageLock;
	}

	public int getType() {
		return type;
	}

	public String getEntryGridNumber() {
		return entryGridNumber;
	}

	public Set<Integer> getLockRows() {
		return lockRows;
	}

	/**
	 * Throws if lockRows is null, as in field locks. The array order follows the set's iteration
	 * order.
	 */
	public Integer[] getLockRowsArr() {
		return lockRows.toArray(new Integer[]{});
	}

	public Set<Integer> getDelRows() {
		return delRows;
	}

	/**
	 * Never throws for row locks built by the factories, since delRows is replaced by an empty set
	 * when null.
	 */
	public Integer[] getDelRowsArr() {
		return delRows.toArray(new Integer[]{});
	}

	public String[] getLockFields() {
		return lockFields;
	}

	public Set<String> getUnlockFields() {
		return unlockFields;
	}

	public Set<String> getNoLinkNums() {
		return noLinkNums;
	}

	public Map<String, Set<Integer>> getButtonForLockRows() {
		return buttonForLockRows;
	}
}
