// Part of the host example (a stand-in for the host platform): the open pages. showForm opens one of the
// project's forms (those with a layout), a list, or a bill of the run for real; any other form is a
// platform form, recorded until the scenario closes it.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class Forms {
    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static int pageCounter;
    private static FormView main;

    /** Closes every page and opens the main page (the portal the user starts from). */
    public static void reset() {
        PAGES.clear();
        pageCounter = 0;
        FormShowParameter p = new FormShowParameter();
        p.setFormId("main");
        p.setPageId("main");
        main = new FormView(p, null, true);
        PAGES.put("main", main);
    }

    public static FormView main() {
        return main;
    }

    public static String newPageId() {
        return "page" + (++pageCounter);
    }

    public static FormView page(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    /** The open page of a form id (the last one opened), or a page by its id; null for the last page opened. */
    public static FormView find(String formIdOrPageId) {
        if (formIdOrPageId == null) {
            List<FormView> all = new ArrayList<>(PAGES.values());
            return all.get(all.size() - 1);
        }
        if (PAGES.containsKey(formIdOrPageId)) {
            return PAGES.get(formIdOrPageId);
        }
        FormView found = null;
        for (FormView v : PAGES.values()) {
            if (formIdOrPageId.equals(v.getFormId())
                    || (v instanceof ListView && formIdOrPageId.equals(((ListView) v).getBillFormId()))) {
                found = v;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open form " + formIdOrPageId);
        }
        return found;
    }

    public static List<FormView> pages() {
        return new ArrayList<>(PAGES.values());
    }

    /** Opens a form from a parent page, the way the host would. */
    public static FormView show(FormView parent, FormShowParameter p) {
        if (p.getParentPageId() == null && parent != null) {
            p.setParentPageId(parent.getPageId());
        }
        if (p.getParentFormId() == null && parent != null) {
            p.setParentFormId(parent.getFormId());
        }
        FormView view;
        String how;
        if (p instanceof ListShowParameter) {
            String billFormId = ((ListShowParameter) p).getBillFormId();
            view = p instanceof kd.bos.list.MobileListShowParameter
                    ? new kd.bos.mvc.list.MobileListView((ListShowParameter) p, Layout.ofList(billFormId))
                    : new ListView((ListShowParameter) p, Layout.ofList(billFormId));
            how = "list of " + billFormId;
        } else if (Layout.of(p.getFormId()) != null) {
            Layout layout = Layout.of(p.getFormId());
            view = p instanceof BillShowParameter ? new BillView(p, layout) : new FormView(p, layout, false);
            how = "form";
        } else if (p instanceof BillShowParameter && Platform.hasEntity(p.getFormId())
                && Platform.entity(p.getFormId()).getAlias() == null) {
            view = new BillView(p, null);
            how = "bill " + ((BillShowParameter) p).getBillStatus()
                    + (((BillShowParameter) p).getPkId() == null ? "" : " id " + ((BillShowParameter) p).getPkId());
        } else {
            view = new FormView(p, null, true);
            how = "platform form, waits to be closed";
        }
        PAGES.put(p.getPageId(), view);
        Journal.log("opened %s [%s] from %s, %s, %s%s%s", p.getFormId(), p.getPageId(),
                parent == null ? "-" : parent.getFormId(), p.getOpenStyle().getShowType(), how,
                p.getCaption() == null ? "" : ", caption " + p.getCaption(),
                p.getCustomParams().isEmpty() ? "" : ", params " + json(p.getCustomParams()));
        view.open();
        return view;
    }

    /** Closes a page; its parent's plug-in named in the close callback hears it. */
    public static void close(FormView view) {
        if (PAGES.remove(view.getPageId()) == null) {
            return;
        }
        Journal.log("closed %s [%s]", view.getFormId(), view.getPageId());
        for (kd.bos.form.plugin.AbstractFormPlugin p : view.getPlugins()) {
            p.pageRelease(new java.util.EventObject(view));
        }
        for (FormView child : pages()) {
            if (view.getPageId().equals(child.getFormShowParameter().getParentPageId())
                    && child.getFormShowParameter().getOpenStyle().getTargetKey() != null) {
                close(child);
            }
        }
        FormView parent = page(view.getFormShowParameter().getParentPageId());
        if (parent != null && view.getFormShowParameter().getCloseCallBack() != null) {
            parent.fireClosedCallBack(view.getFormShowParameter().getCloseCallBack(), view.getReturnData());
        }
    }

    /** The configuration of a form: the project's layout, or the run's entity. */
    public static FormConfig formConfig(String formId) {
        FormConfig config = new FormConfig();
        Layout layout = Layout.of(formId);
        if (layout != null) {
            config.setCaption(new LocaleString(layout.getCaption()));
            for (String c : layout.getPlugins()) {
                config.getPlugins().add(new Plugin(c));
            }
        } else if (Platform.hasEntity(formId)) {
            config.setCaption(Platform.entity(formId).getDisplayName());
            config.setEntityTypeId(formId);
        }
        return config;
    }

    /** Makes a control of a key: the layout's type, else one that fits the field or entry, else a plain Control. */
    public static Control createControl(String typeName) {
        if (typeName != null) {
            for (String pkg : new String[] { "kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
                    "kd.bos.list.", "kd.bos.filter." }) {
                try {
                    return (Control) Class.forName(pkg + typeName).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    // try the next package
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new Control();
    }

    public static String json(Object o) {
        try {
            return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            return String.valueOf(o);
        }
    }
}
