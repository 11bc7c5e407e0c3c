// Stand-in for the host platform's class: loggers whose lines the host example prints.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        String name = cls.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                host.Journal.log("log info %s: %s", name, message);
            }

            @Override
            public void warn(String message) {
                host.Journal.log("log warn %s: %s", name, message);
            }

            @Override
            public void warn(String message, Throwable t) {
                host.Journal.log("log warn %s: %s (%s)", name, message, t);
            }

            @Override
            public void error(String message) {
                host.Journal.log("log error %s: %s", name, message);
            }

            @Override
            public void error(Throwable t) {
                host.Journal.log("log error %s: %s", name, t);
            }

            @Override
            public void error(String message, Throwable t) {
                host.Journal.log("log error %s: %s (%s)", name, message, t);
            }

            // Drops every debug message, and isDebugEnabled below always answers false, whereas
            // the platform's logger writes debug lines when its configured level allows them.
            @Override
            public void debug(String message) {
            }

            @Override
            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
