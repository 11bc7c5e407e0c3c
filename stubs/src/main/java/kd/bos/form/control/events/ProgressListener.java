// Stand-in for the host platform's interface: hears a progress bar ask for the progress.
package kd.bos.form.control.events;

public interface ProgressListener {

    void onProgress(ProgressEvent e);
}
