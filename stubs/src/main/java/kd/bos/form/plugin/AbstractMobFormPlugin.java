// Stand-in for the host platform's class: base of mobile form plug-ins (the form plug-in's events).
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
