// Stand-in for the host platform's class: the functions formulas may use, from the run's data
// ("functionTypes": [names]), as XML.
package kd.bos.entity.function;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FunctionTypes {

    public static FunctionTypes get() {
        return new FunctionTypes();
    }

    public String toXml() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("FunctionTypes");
        com.alibaba.fastjson.JSONArray names = host.Platform.data().getJSONArray("functionTypes");
        for (int i = 0; names != null && i < names.size(); i++) {
            root.addElement("FunctionType").addAttribute("Name", names.getString(i));
        }
        return doc.asXML();
    }
}
