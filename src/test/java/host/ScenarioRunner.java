/*
 * Loads a JSON scenario from the test classpath with its key order kept, lets a test change it,
 * and runs it through Host.run, returning the printed output. openThen rebuilds a scenario's step
 * list around its first step, and step cuts the output down to the lines of one numbered step.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/** Runs a scenario of src/test/resources/scenarios through the host example, optionally changed first. */
public class ScenarioRunner {

    public static JSONObject load(String name) {
        try (InputStream in = ScenarioRunner.class.getResourceAsStream("/scenarios/" + name)) {
            // OrderedField keeps the keys in file order, so the scenario serialized again after a
            // change keeps its data and steps in the same order.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String run(String name) {
        // A no-op change runs the scenario exactly as stored.
        return run(name, s -> { });
    }

    public static String run(String name, Consumer<JSONObject> change) {
        JSONObject scenario = load(name);
        change.accept(scenario);
        try {
            return Host.run(scenario.toJSONString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the scenario's first step (the open) and puts these after it. */
    public static void openThen(JSONObject scenario, String... steps) {
        com.alibaba.fastjson.JSONArray kept = new com.alibaba.fastjson.JSONArray();
        // The first step is kept as it stands. Every other original step is dropped and replaced
        // by the given JSON texts, in the order passed.
        kept.add(scenario.getJSONArray("steps").get(0));
        for (String step : steps) {
            kept.add(JSON.parseObject(step, Feature.OrderedField));
        }
        scenario.put("steps", kept);
    }

    /** The lines printed for step n (1-based). */
    public static String step(String output, int n) {
        // A step runs from its "# n " header to just before the next one. For example, step(out,
        // 3) ends before "\n# 4 ", and the last step ends at the end of the output.
        int start = output.indexOf("# " + n + " ");
        int end = output.indexOf("\n# " + (n + 1) + " ");
        return output.substring(start, end < 0 ? output.length() : end);
    }
}
