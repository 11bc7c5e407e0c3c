// Part of the host example (a stand-in for the host platform): collects what a step gave back, for printing.
package host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Journal {
    private static final List<String> LINES = new ArrayList<>();

    public static synchronized void log(String format, Object... args) {
        LINES.add(args.length == 0 ? format : String.format(format, args));
    }

    /** The lines logged since the last call, and forgets them. */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
