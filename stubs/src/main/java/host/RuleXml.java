// Part of the host example (a stand-in for the host platform): rules as XML and JSON. A rule's XML is
// <ConvertRuleMetadata> (or <WriteBackRuleMetadata>) with its metadata values (<Isv>, <ParentId>, ...) and
// <RuleElement><ConvertRuleElement> holding the element's properties, each an element named by the property
// (first letter upper case): objects nest, lists carry list="true" with one <Item> each, other values are
// text. Against a parent rule only the properties that differ are written (a property the rule lacks is
// written with null="true"); reading puts them over the parent's.
package host;

import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.metadata.botp.AbstractRuleMetadata;

public class RuleXml {

    /** A bean as JSON (dates as milliseconds). */
    public static JSONObject json(Object bean) {
        return bean == null ? new JSONObject() : JSON.parseObject(JSON.toJSONString(bean, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** The XML of a rule's metadata, its element written against the parent's element (or whole). */
    public static String build(AbstractRuleMetadata meta, Object element, Object parentElement) {
        if (meta == null) {
            return "";
        }
        String kind = meta.getClass().getSimpleName();
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(kind);
        JSONObject metaJson = json(meta);
        for (String key : new String[] { "ruleElement", "modelType" }) {
            metaJson.remove(key);
        }
        for (Map.Entry<String, Object> e : metaJson.entrySet()) {
            write(root, e.getKey(), e.getValue());
        }
        Element el = root.addElement("RuleElement").addElement(kind.replace("Metadata", "Element"));
        JSONObject own = json(element);
        JSONObject parent = parentElement == null ? null : json(parentElement);
        for (Map.Entry<String, Object> e : own.entrySet()) {
            if (parent == null || "id".equals(e.getKey()) || !Objects.equals(e.getValue(), parent.get(e.getKey()))) {
                write(el, e.getKey(), e.getValue());
            }
        }
        if (parent != null) {
            for (String key : parent.keySet()) {
                if (!own.containsKey(key)) {
                    el.addElement(cap(key)).addAttribute("null", "true");
                }
            }
        }
        return doc.asXML();
    }

    /** Reads a rule's XML into metadata, its element put over the parent's; a given ISV replaces the XML's. */
    public static <M extends AbstractRuleMetadata> M parse(String xml, Object parentElement, String isv,
            Class<M> metaClass) {
        Element root;
        try {
            root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new kd.bos.exception.KDBizException("rule XML cannot be read: " + e.getMessage());
        }
        JSONObject meta = new JSONObject();
        JSONObject element = parentElement == null ? new JSONObject() : json(parentElement);
        for (Element child : root.elements()) {
            if (!"RuleElement".equals(child.getName())) {
                meta.put(decap(child.getName()), read(child));
            } else if (!child.elements().isEmpty()) {
                for (Element p : child.elements().get(0).elements()) {
                    if ("true".equals(p.attributeValue("null"))) {
                        element.remove(decap(p.getName()));
                    } else {
                        element.put(decap(p.getName()), read(p));
                    }
                }
            }
        }
        if (isv != null && !isv.isEmpty()) {
            meta.put("isv", isv);
        }
        fillIsv(element, meta.getString("isv"));
        meta.put("ruleElement", element);
        return meta.toJavaObject(metaClass);
    }

    /** Gives every item of a list in the rule (mappings, conditions, plug-ins...) without a developer the rule's. */
    public static void fillIsv(Object json, String isv) {
        if (json instanceof JSONObject) {
            for (Object v : ((JSONObject) json).values()) {
                fillIsv(v, isv);
            }
        } else if (json instanceof JSONArray && isv != null) {
            for (Object item : (JSONArray) json) {
                if (item instanceof JSONObject && ((JSONObject) item).getString("isv") == null) {
                    ((JSONObject) item).put("isv", isv);
                }
                fillIsv(item, isv);
            }
        }
    }

    private static void write(Element parent, String key, Object value) {
        if (value == null) {
            return;
        }
        Element e = parent.addElement(cap(key));
        if (value instanceof JSONObject) {
            if (((JSONObject) value).isEmpty()) {
                e.addAttribute("obj", "true");
            }
            for (Map.Entry<String, Object> child : ((JSONObject) value).entrySet()) {
                write(e, child.getKey(), child.getValue());
            }
        } else if (value instanceof JSONArray) {
            e.addAttribute("list", "true");
            for (Object item : (JSONArray) value) {
                write(e, "item", item);
            }
        } else {
            e.setText(String.valueOf(value));
        }
    }

    private static Object read(Element e) {
        if ("true".equals(e.attributeValue("list"))) {
            JSONArray list = new JSONArray();
            for (Element item : e.elements()) {
                list.add(read(item));
            }
            return list;
        }
        if (!e.elements().isEmpty() || "true".equals(e.attributeValue("obj"))) {
            JSONObject obj = new JSONObject();
            for (Element child : e.elements()) {
                obj.put(decap(child.getName()), read(child));
            }
            return obj;
        }
        return e.getText();
    }

    private static String cap(String key) {
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    private static String decap(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
