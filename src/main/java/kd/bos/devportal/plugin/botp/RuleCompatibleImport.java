/*
 * Compatibility checks of an imported rule document against the bills of this data center: every field
 * the rule names (the target and source fields of a conversion rule's mappings, the written source fields
 * of a write-back rule) must be a field of its bill. Fields that came with a bill extension the data
 * center lacks are the usual misfit. The missing fields are told under "compatibleWarnMsg" (added to what
 * is there). A rule from an archive with tamper codes (as exported, e.g. a factory rule) is refused when
 * any field is missing; any other rule only when more are missing than the tolerance given.
 */
package kd.bos.devportal.plugin.botp;

import java.util.LinkedHashSet;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

import org.dom4j.Document;
import org.dom4j.Element;

public class RuleCompatibleImport {

	private static final String KEY_WARN = "compatibleWarnMsg";
	private final int tolerance;

	/**
	 * @param tolerance
	 *            how many missing fields a rule without tamper codes may have and still import
	 */
	public RuleCompatibleImport(int tolerance) {
		this.tolerance = tolerance;
	}

	public boolean checkConvertImport(Document document, JSONObject importResult, boolean coded) {
		return check(document, "DesignConvertRuleMeta", importResult, coded);
	}

	public boolean checkWriteBackImport(Document document, JSONObject importResult, boolean coded) {
		return check(document, "DesignWriteBackRuleMeta", importResult, coded);
	}

	private boolean check(Document document, String designName, JSONObject importResult, boolean coded) {
		Element design = document.getRootElement().element("DesignMetas").element(designName);
		Set<String> missing = new LinkedHashSet<>();
		collectMissing(design, "TargetFieldKey", design.elementText("TargetEntityNumber"), missing);
		collectMissing(design, "SourceFieldKey", design.elementText("SourceEntityNumber"), missing);
		if (missing.isEmpty()) {
			return true;
		}
		String msg = String.format(ResManager.loadKDString("规则%1$s引用的字段在当前单据中不存在：%2$s。", "RuleCompatibleImport_0",
				"bos-botp-formplugin"), design.elementText("Id"), String.join("、", missing));
		String before = importResult.getString(KEY_WARN);
		importResult.put(KEY_WARN, before == null ? msg : before + msg);
		return !coded && missing.size() <= tolerance;
	}

	/**
	 * Walks the elements under element and keeps, as bill.field, the field keys in elements named
	 * keyName that the bill lacks; a dotted key (material.name) is checked by its first part.
	 */
	private void collectMissing(Element element, String keyName, String entityNumber, Set<String> missing) {
		for (Element child : element.elements()) {
			String key = child.getTextTrim();
			if (keyName.equals(child.getName()) && !key.isEmpty()) {
				MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
				if (entityType.findProperty(key.split("\\.")[0]) == null) {
					missing.add(entityNumber + "." + key);
				}
			}
			collectMissing(child, keyName, entityNumber, missing);
		}
	}
}
