// Part of the host example (a stand-in for the host platform): the developer portal's rule file forms, calling
// BOTPFileUtil as they would (steps: call host.DevPortal.<method>). Files go to the run's file folder: data
// "files" {"dir"} or else a new folder under java.io.tmpdir, removed by a shutdown hook (which mvn exec:java does not
// run); it is printed as <files>. exportRule(s) write under <files>/export; zips are named by their file name there.
package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.plugin.botp.BOTPFileUtil;
import kd.bos.form.FormShowParameter;

public class DevPortal {
    private static JSONObject forData;
    private static Path folder;

    /** The run's file folder. */
    public static Path folder() {
        if (forData != Platform.data()) {
            forData = Platform.data();
            String dir = Platform.section("files").getString("dir");
            try {
                folder = dir == null ? Files.createTempDirectory("botp-files") : Files.createDirectories(Paths.get(dir));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (dir == null) {
                Path made = folder;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> AppUtils.deleteFile(made.toString())));
            }
        }
        return folder;
    }

    /** Export dialog, first types: writes the rules' files into the export folder, zipped by a later exportRule. */
    public static JSONObject exportRulesFile(String ruleType, String[] ruleIds) {
        JSONObject result = new JSONObject();
        List<String> files = new ArrayList<>();
        new BOTPFileUtil(ruleType).exportRulesFile(exportFolder(), ruleIds, files, result);
        result.put("files", files);
        return shown(result);
    }

    /** Export dialog: zips the rules (and the files written before) in the export folder; the zip and its entries. */
    public static JSONObject exportRule(String ruleType, String[] ruleIds) {
        JSONObject result = new JSONObject();
        String zip = new BOTPFileUtil(ruleType).exportRule(exportFolder(), ruleIds, result);
        result.put("zip", zip);
        if (!zip.isEmpty()) {
            List<String> entries = new ArrayList<>();
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(zip)))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                    entries.add(e.getName());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            result.put("entries", entries);
        }
        return shown(result);
    }

    /** Import dialog: deploys the rules of a zip of the export folder. */
    public static JSONObject importRule(String ruleType, String zipName) {
        JSONObject result = new JSONObject();
        result.put("imported", new BOTPFileUtil(ruleType).importRule(exportFolder() + "/" + zipName, result));
        return shown(result);
    }

    /** Upload form: puts a zip of the export folder into the temp file cache and uploads the rules from there. */
    public static JSONObject uploadRule(String ruleType, String zipName) {
        JSONObject result = new JSONObject();
        String url;
        try (InputStream in = Files.newInputStream(Paths.get(exportFolder(), zipName))) {
            url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName, in, 3600);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        result.put("uploaded", new BOTPFileUtil(ruleType).uploadRule(url, result));
        if (result.get("ERROR") instanceof Throwable) {
            result.put("ERROR", result.get("ERROR").toString());
        }
        return shown(result);
    }

    /** A user edits a file in a zip of the export folder: replaces a text in an entry. */
    public static void editZip(String zipName, String entryName, String text, String replacement) {
        Path zip = Paths.get(exportFolder(), zipName);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(zip)))) {
            ByteArrayOutputStream edited = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(edited);
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().equals(entryName)) {
                    bytes = new String(bytes, StandardCharsets.UTF_8).replace(text, replacement)
                            .getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
            out.close();
            Files.write(zip, edited.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Check-in command: the version-control login form's parameters, or the error. */
    public static JSONObject buildCheckInShowParameter(String ruleType, String[] ruleIds) {
        JSONObject result = new JSONObject();
        FormShowParameter p = new BOTPFileUtil(ruleType).buildCheckInShowParameter(ruleIds, result);
        if (p != null) {
            result.put("formId", p.getFormId());
            result.put("showType", p.getOpenStyle().getShowType());
            result.put("customParams", p.getCustomParams());
        }
        return result;
    }

    /** Login form OK: checks the rules in; svnMsg's "localpath" is a folder name under the run's file folder. */
    public static JSONObject chickInRule(String ruleType, JSONObject svnMsg, String[] ruleIds, String bizAppId) {
        svnMsg.put("localpath", folder().resolve(svnMsg.getString("localpath")).toString());
        return shown(new BOTPFileUtil(ruleType).chickInRule(svnMsg, JSONArray.parseArray(JSONArray.toJSONString(ruleIds)), bizAppId));
    }

    private static String exportFolder() {
        return folder().resolve("export").toString();
    }

    /** A result with the run's file folder shown as <files>. */
    private static JSONObject shown(JSONObject result) {
        return JSONObject.parseObject(result.toJSONString().replace(folder().toString(), "<files>"));
    }
}
