// Stand-in for the host platform's class: form configurations, from the project's layout resources or the run's entities.
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        return host.Forms.formConfig(formId);
    }
}
