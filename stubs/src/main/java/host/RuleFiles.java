// Part of the host example (a stand-in for the host platform): deploy files of stored rules, and deploying such
// files into the rule store. A deploy file <rule id>.cr (.wb) is <DeployMetadata><DesignMetas> with the rule's
// design meta (<DesignConvertRuleMeta> or <DesignWriteBackRuleMeta>): its values (<Id>, <Isv>, <ParentId>,
// <SourceEntityNumber>, <DefRule>, <Enabled>, <CustStatus>...) and <DataXml> holding the whole rule's XML (host.RuleXml).
package host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.botp.AbstractRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.deploy.DeployFile;

public class RuleFiles {

    /** The design meta of a stored rule with its XML, or null when the store has none. */
    public static DesignMeta design(String id, boolean convert) {
        if (convert) {
            ConvertRuleMetadata meta = Rules.loadConvert(id);
            return meta == null ? null : meta.convertToDesignMeta(RuleXml.build(meta, meta.getRuleElement(), null));
        }
        WriteBackRuleMetadata meta = Rules.loadWriteBack(id);
        return meta == null ? null : meta.convertToDesignMeta(RuleXml.build(meta, meta.getRuleElement(), null));
    }

    /** The deploy file of a stored rule; none when the store has no such rule. */
    public static List<DeployFile> deployFiles(String id, boolean convert) {
        List<DeployFile> files = new ArrayList<>();
        DesignMeta design = design(id, convert);
        if (design == null) {
            return files;
        }
        Document doc = DocumentHelper.createDocument();
        Element meta = doc.addElement("DeployMetadata").addElement("DesignMetas")
                .addElement(design.getClass().getSimpleName());
        JSONObject values = JSON.parseObject(JSON.toJSONString(design, SerializerFeature.WriteMapNullValue));
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (!"dataXml".equals(key) && !(value instanceof JSONObject)) {
                meta.addElement(Character.toUpperCase(key.charAt(0)) + key.substring(1))
                        .setText(value == null ? "" : String.valueOf(value));
            }
        }
        meta.addElement("DataXml").add(parse(design.getDataXml()).getRootElement().createCopy());
        files.add(new DeployFile(id + (convert ? ".cr" : ".wb"), doc.asXML()));
        return files;
    }

    /** Stores the rules of a deploy file (a given ISV or app replaces the file's); their ids. */
    public static List<String> deploy(String xml, String isv, String bizappId) {
        List<String> ids = new ArrayList<>();
        for (Element design : parse(xml).getRootElement().element("DesignMetas").elements()) {
            boolean convert = "DesignConvertRuleMeta".equals(design.getName());
            if (!convert && !"DesignWriteBackRuleMeta".equals(design.getName())) {
                continue;
            }
            Class<? extends AbstractRuleMetadata> type = convert ? ConvertRuleMetadata.class : WriteBackRuleMetadata.class;
            AbstractRuleMetadata meta = RuleXml.parse(design.element("DataXml").elements().get(0).asXML(), null, isv, type);
            meta.setBizappId(bizappId == null ? meta.getBizappId() : bizappId);
            if (convert) {
                Rules.saveConvert((ConvertRuleMetadata) meta);
            } else {
                Rules.saveWriteBack((WriteBackRuleMetadata) meta);
            }
            ids.add(meta.getId());
        }
        return ids;
    }

    private static Document parse(String xml) {
        try {
            return DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            throw new kd.bos.exception.KDBizException("deploy file cannot be read: " + e.getMessage());
        }
    }
}
