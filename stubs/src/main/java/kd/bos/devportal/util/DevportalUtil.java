// Stand-in for the host platform's class: the developer portal's path and zip helpers.
package kd.bos.devportal.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.alibaba.fastjson.JSONObject;

public class DevportalUtil {

    /** The path as given; a path that climbs out of its folder ("..") is refused. */
    public static String checkFilePath(String path) {
        for (Path part : Paths.get(path)) {
            if ("..".equals(part.toString())) {
                throw new kd.bos.exception.KDBizException("file path not allowed: " + path);
            }
        }
        return path;
    }

    /** Unzips a zip into a folder beside it named after it and gives that folder; a failure puts "error". */
    public static String unZipSingleFile(String zipFileName, JSONObject result) {
        Path zip = Paths.get(checkFilePath(zipFileName));
        Path folder = zip.resolveSibling(zip.getFileName().toString().replaceFirst("\\.zip$", ""));
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zipIn = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zipIn.getNextEntry()) != null;) {
                Path file = folder.resolve(checkFilePath(entry.getName()));
                if (!entry.isDirectory()) {
                    Files.createDirectories(file.getParent());
                    Files.copy(zipIn, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            result.put("error", "cannot unzip " + zipFileName + ": " + e);
        }
        return folder.toString();
    }
}
