// Stand-in for the host platform's class: version control of the developer portal; the server can't be had, so the repository is the local folder svn under the run's file folder (host.DevPortal), svnMsg's "url" a path in it.
package kd.bos.devportal.common.hosting;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

public class SVNUtil {

    /** Copies the repository path into svnMsg's "localpath"; a message without one gets "error". */
    public static JSONObject checkOutFiles(JSONObject svnMsg) {
        String localPath = svnMsg.getString("localpath");
        if (localPath == null || localPath.isEmpty()) {
            svnMsg.put("error", "no local path to check out into");
            return svnMsg;
        }
        Path repository = repository(svnMsg);
        List<String> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(repository)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                copy(file, Paths.get(localPath).resolve(repository.relativize(file)));
                files.add(repository.relativize(file).toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        java.util.Collections.sort(files);
        host.Journal.log("svn checkout %s: %s", svnMsg.getString("url"), files);
        return svnMsg;
    }

    /** Copies the files (under svnMsg's "localpath") into the repository path; "committed" lists them. */
    public static JSONObject commitToSVN(List<String> files, JSONObject svnMsg) {
        Path local = Paths.get(svnMsg.getString("localpath"));
        List<String> committed = new ArrayList<>();
        for (String file : files) {
            Path relative = local.relativize(Paths.get(file));
            copy(Paths.get(file), repository(svnMsg).resolve(relative));
            committed.add(relative.toString().replace('\\', '/'));
        }
        svnMsg.put("committed", committed);
        host.Journal.log("svn commit %s: %s", svnMsg.getString("url"), committed);
        return svnMsg;
    }

    private static Path repository(JSONObject svnMsg) {
        String url = svnMsg.getString("url");
        Path repository = host.DevPortal.folder().resolve("svn").resolve(url == null ? "" : url);
        try {
            return Files.createDirectories(repository);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(Path from, Path to) {
        try {
            Files.createDirectories(to.getParent());
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
