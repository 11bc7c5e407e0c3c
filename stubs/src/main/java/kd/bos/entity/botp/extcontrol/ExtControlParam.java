// Stand-in for the host platform's class: the params of an extension control setting, one per controlled key.
package kd.bos.entity.botp.extcontrol;

import java.util.ArrayList;
import java.util.List;

public class ExtControlParam {
    private List<Param> params = new ArrayList<>();

    public List<Param> getParams() { return params; }
    public void setParams(List<Param> params) { this.params = params; }

    public ExtControlParam addParam(Param param) {
        params.add(param);
        return this;
    }

    /** One controlled key: locked (enable), must be input, must not be deleted. */
    public static class Param {
        private String key;
        private String name;
        private boolean enable;
        private boolean mustInput;
        private boolean noDelete;
        /** The flag of the (key, name, flag) form, kept as given. */
        private boolean fixed;

        public Param() {
        }

        public Param(String key, boolean enable) {
            this.key = key;
            this.enable = enable;
        }

        public Param(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public Param(String key, String name, boolean fixed) {
            this(key, name);
            this.fixed = fixed;
        }

        public Param(String key, boolean enable, boolean mustInput, boolean noDelete) {
            this(key, enable);
            this.mustInput = mustInput;
            this.noDelete = noDelete;
        }

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public boolean isEnable() { return enable; }
        public void setEnable(boolean enable) { this.enable = enable; }
        public boolean isMustInput() { return mustInput; }
        public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }
        public boolean isNoDelete() { return noDelete; }
        public void setNoDelete(boolean noDelete) { this.noDelete = noDelete; }
        public boolean isFixed() { return fixed; }
        public void setFixed(boolean fixed) { this.fixed = fixed; }
    }
}
