// Stand-in for the host platform's class: a progress bar: once started, the client asks its listeners for the progress between user actions (host.Host polls after each step) until it is stopped.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgressListener;

public class ProgressBar extends Control {
    private static final List<ProgressBar> STARTED = new ArrayList<>();
    private final List<ProgressListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void start() {
        STARTED.add(this);
    }

    public void stop() {
        STARTED.remove(this);
    }

    /** The client polls every started bar whose page is still open. */
    public static void poll() {
        for (ProgressBar bar : new ArrayList<>(STARTED)) {
            if (host.Forms.page(bar.view.getPageId()) != bar.view) {
                STARTED.remove(bar);
                continue;
            }
            ProgressEvent e = new ProgressEvent(bar);
            for (ProgressListener l : new ArrayList<>(bar.listeners)) {
                l.onProgress(e);
            }
            host.Journal.log("progress %s: %s%%", bar.key, e.getProgress());
        }
    }
}
