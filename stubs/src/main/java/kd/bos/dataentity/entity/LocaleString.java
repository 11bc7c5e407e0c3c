// Stand-in for the host platform's class: a text per language; toString gives the current language's text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleValue<String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String getLocaleValue() {
        String v = get(Lang.get().toString());
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    @Override
    public void setLocaleValue(String value) {
        put(Lang.get().toString(), value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }

    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }
}
