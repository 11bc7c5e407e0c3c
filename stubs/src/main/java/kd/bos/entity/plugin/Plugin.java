// Stand-in for the host platform's class: a plug-in bound to a form, by class name.
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private boolean enabled = true;
    private String type;

    public Plugin() {
    }

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Whether forms of a model type take KingScript (TS) plug-ins: the run's "enableKingScript". */
    public static boolean enableKingScript(String modelType) {
        return host.Platform.data().getBooleanValue("enableKingScript");
    }
}
