// The host example (a stand-in for the host platform's runtime): reads a scenario file, loads its "data"
// into the platform stand-in, runs its "steps" the way the host and a user would, and prints after each
// step what came back. Usage: host.Host <scenario.json>
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class Host {

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: host.Host <scenario.json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.print(run(text));
        McServer.stop();
    }

    /** Runs a scenario and gives back all that was printed. */
    public static String run(String scenarioJson) throws IOException {
        // "$factoryIsv" in a scenario stands for the factory ISV that the project's code names
        String factoryIsv = kd.bos.designer.botp.common.RuleFormConst.ISV_For_ExtControl.split(",")[0];
        JSONObject scenario = JSON.parseObject(scenarioJson.replace("$factoryIsv", factoryIsv), Feature.OrderedField);
        JSONObject data = scenario.getJSONObject("data");
        Platform.load(data);
        Forms.reset();
        Scheduler.reset();
        McServer.start(data == null ? null : data.getJSONObject("mc"));
        Journal.take();
        StringBuilder out = new StringBuilder();
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            out.append("# ").append(i + 1).append(' ').append(step.toJSONString()).append('\n');
            try {
                step(step);
                kd.bos.form.control.ProgressBar.poll();
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause instanceof IllegalStateException) {
                    cause = cause.getCause();
                }
                Journal.log("exception: %s: %s", cause.getClass().getName(), cause.getMessage());
            }
            for (String line : Journal.take()) {
                out.append("  ").append(line).append('\n');
            }
        }
        McServer.stop();
        return out.toString();
    }

    private static FormView target(JSONObject step) {
        FormView v = Forms.find(step.getString("form"));
        v.newRequest();
        return v;
    }

    private static void step(JSONObject step) {
        String verb = step.keySet().iterator().next();
        Object arg = step.get(verb);
        switch (verb) {
            case "open":
            case "openBill":
            case "openList": {
                FormShowParameter p;
                if ("openList".equals(verb)) {
                    ListShowParameter lp = new ListShowParameter();
                    lp.setBillFormId((String) arg);
                    p = lp;
                } else if ("openBill".equals(verb)) {
                    BillShowParameter bp = new BillShowParameter();
                    bp.setFormId((String) arg);
                    bp.setPkId(step.get("pkId"));
                    if (step.containsKey("status")) {
                        bp.setBillStatus(BillOperationStatus.valueOf(step.getString("status")));
                    }
                    p = bp;
                } else {
                    p = new FormShowParameter();
                    p.setFormId((String) arg);
                }
                if (step.containsKey("params")) {
                    p.getCustomParams().putAll(step.getJSONObject("params"));
                }
                p.getOpenStyle().setShowType(step.containsKey("showType")
                        ? ShowType.valueOf(step.getString("showType")) : ShowType.MainNewTabPage);
                FormView parent = step.containsKey("parent") ? Forms.find(step.getString("parent")) : Forms.main();
                parent.showForm(p);
                break;
            }
            case "setValue": {
                FormView v = target(step);
                if (step.containsKey("row")) {
                    v.getModel().setValue((String) arg, step.get("value"), step.getIntValue("row"));
                } else {
                    v.getModel().setValue((String) arg, step.get("value"));
                }
                break;
            }
            case "click":
                target(step).getControl((String) arg).click();
                break;
            case "itemClick": {
                Control c = target(step).getControl(step.getString("toolbar") == null ? "toolbarap"
                        : step.getString("toolbar"));
                ((Toolbar) c).itemClick((String) arg, step.containsKey("entry") ? entryOperation(target(step), step) : null);
                break;
            }
            case "operation":
                target(step).invokeOperation((String) arg);
                break;
            case "filter":
                ((ListView) target(step)).search(step.getJSONObject("filter"));
                break;
            case "select":
                ((ListView) target(step)).select(new ArrayList<>(step.getJSONArray("select")));
                break;
            case "selectEntry":
                target(step).getModel().setEntryCurrentRowIndex((String) arg, step.getIntValue("row"));
                break;
            case "openRow":
                ((ListView) target(step)).openRow(arg);
                break;
            case "close": {
                FormView v = Forms.find((String) arg);
                if (v instanceof ListView && !((ListShowParameter) v.getFormShowParameter()).isLookUp()
                        && step.get("returnData") instanceof JSONArray) {
                    ((ListView) v).select(new ArrayList<>(step.getJSONArray("returnData")));
                    v.returnDataToParent(((ListView) v).getSelectedRows());
                } else if (v instanceof ListView && step.containsKey("rows")) {
                    // a lookup opened by a plug-in returns the picked rows
                    ((ListView) v).select(new ArrayList<>(step.getJSONArray("rows")));
                    v.returnDataToParent(((ListView) v).getSelectedRows());
                } else if (step.containsKey("returnData")) {
                    v.returnDataToParent(step.get("returnData"));
                }
                FormView parent = Forms.page(v.getFormShowParameter().getParentPageId());
                if (parent != null) {
                    parent.newRequest();
                }
                v.close();
                break;
            }
            case "confirm":
                target(step).answerConfirm(MessageBoxResult.valueOf((String) arg));
                break;
            case "runTask":
                if (((String) arg).contains(".")) {
                    JSONObject params = step.getJSONObject("params");
                    Scheduler.run((String) arg, params == null ? null : params.getInnerMap(),
                            new kd.bos.schedule.api.TaskInfo());
                } else {
                    Scheduler.run((String) arg);
                }
                break;
            case "taskClick":
                Scheduler.click((String) arg);
                break;
            case "hyperLinkClick":
                ((kd.bos.form.control.AbstractGrid) target(step).getControl((String) arg))
                        .hyperLinkClick(step.getString("field"), step.getIntValue("row"));
                break;
            case "selectRows": {
                JSONArray rows = step.getJSONArray("rows");
                int[] indexes = new int[rows.size()];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = rows.getIntValue(i);
                }
                ((kd.bos.form.control.AbstractGrid) target(step).getControl((String) arg)).selectRows(indexes);
                break;
            }
            case "treeNodeClick":
                ((kd.bos.form.control.TreeView) target(step).getControl((String) arg))
                        .treeNodeClick(step.getString("node"), step.getBooleanValue("double"));
                break;
            case "tabSelect":
                ((kd.bos.form.container.Tab) target(step).getControl((String) arg)).select(step.getString("tab"));
                break;
            case "f7":
                ((kd.bos.form.field.BasedataEdit) target(step).getControl((String) arg))
                        .f7(step.containsKey("row") ? step.getIntValue("row") : -1);
                break;
            case "filterGrid":
                ((kd.bos.form.control.FilterGrid) target(step).getControl((String) arg))
                        .enter(step.getJSONArray("rows").toJSONString());
                break;
            case "call":
                call((String) arg, step.getJSONArray("args"));
                break;
            case "event":
                event((String) arg, step.get("source"));
                break;
            case "query":
                query(step.getString("route"), (String) arg);
                break;
            case "show":
                show(target(step));
                break;
            default:
                throw new IllegalArgumentException("step not known: " + verb);
        }
    }

    /** The grid operation of a toolbar item bound to an entry ("entry"): newentry adds a row, deleteentry deletes the selected rows. */
    private static Runnable entryOperation(FormView v, JSONObject step) {
        String entry = step.getString("entry");
        if ("deleteentry".equals(step.getString("operation"))) {
            return () -> v.getModel().deleteEntryRows(entry,
                    ((kd.bos.form.control.AbstractGrid) v.getControl(entry)).getSelectRows());
        }
        return () -> Journal.log("entry %s: row %s added", entry, v.getModel().createNewEntryRow(entry));
    }

    /** Calls a public static method "package.Class.method" with the step's args ("$form:id" is an open form). */
    private static void call(String spec, JSONArray args) {
        int dot = spec.lastIndexOf('.');
        int count = args == null ? 0 : args.size();
        try {
            for (java.lang.reflect.Method m : Class.forName(spec.substring(0, dot)).getMethods()) {
                if (m.getName().equals(spec.substring(dot + 1)) && m.getParameterCount() == count
                        && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        Object a = args.get(i);
                        values[i] = a instanceof String && ((String) a).startsWith("$form:")
                                ? Forms.find(((String) a).substring(6))
                                : JSON.parseObject(JSON.toJSONString(a), m.getGenericParameterTypes()[i]);
                    }
                    Object result = m.invoke(null, values);
                    Journal.log("returned %s", Forms.json(result));
                    return;
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no public static method " + spec + " with " + count + " args");
    }

    /** Raises a business event the way the event service does: the plug-in gets the source (JSON text) and handles it. */
    private static void event(String plugin, Object source) {
        try {
            Object result = ((kd.bos.bec.api.IEventServicePlugin) Class.forName(plugin).getDeclaredConstructor().newInstance())
                    .handleEvent(new kd.bos.bec.model.KDBizEvent(source instanceof String ? (String) source : JSON.toJSONString(source)));
            Journal.log("returned %s", Forms.json(result));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void query(String route, String sql) {
        List<Map<String, Object>> rows = DB.query(new DBRoute(route), sql, rs -> {
            List<Map<String, Object>> list = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> m = new java.util.LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    m.put(rs.getMetaData().getColumnLabel(i).toLowerCase(),
                            v instanceof java.util.Date ? Journal.format((java.util.Date) v) : v);
                }
                list.add(m);
            }
            return list;
        });
        Journal.log("%s rows", rows.size());
        for (Map<String, Object> r : rows) {
            Journal.log("  %s", r);
        }
    }

    private static void show(FormView v) {
        Journal.log("%s [%s] model %s", v.getFormId(), v.getPageId(), v.getModel().getDataEntity());
        if (!v.getHidden().isEmpty()) {
            Journal.log("hidden %s", new java.util.TreeSet<>(v.getHidden()));
        }
        if (!v.getDisabled().isEmpty()) {
            Journal.log("disabled %s", new java.util.TreeSet<>(v.getDisabled()));
        }
        if (!v.getPageCache().getAll().isEmpty()) {
            Journal.log("page cache %s", new java.util.TreeMap<>(v.getPageCache().getAll()));
        }
    }
}
