// Stand-in for the host platform's class: puts the texts of other languages into metadata: each locale item
// maps a property of the metadata (e.g. "name") to its texts by language.
package kd.bos.metadata.lang;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import kd.bos.metadata.domainmodel.DomainModelBinder;

public class LangWriter {
    private final Object metadata;
    private final List<Map<String, Map<String, Object>>> localeItems;

    public LangWriter(DomainModelBinder binder, Object metadata, List<Map<String, Map<String, Object>>> localeItems) {
        this.metadata = metadata;
        this.localeItems = localeItems;
    }

    /** Sets the texts of the given languages on the metadata's properties. */
    @SuppressWarnings("unchecked")
    public void setLoaceValue(List<String> localeIds) {
        for (Map<String, Map<String, Object>> item : localeItems) {
            for (Map.Entry<String, Map<String, Object>> e : item.entrySet()) {
                try {
                    Object value = PropertyUtils.getProperty(metadata, e.getKey());
                    if (value instanceof Map && e.getValue() != null) {
                        for (String localeId : localeIds) {
                            if (e.getValue().get(localeId) != null) {
                                ((Map<String, Object>) value).put(localeId, e.getValue().get(localeId));
                            }
                        }
                    }
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
