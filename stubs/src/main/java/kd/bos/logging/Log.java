// Stand-in for the host platform's interface: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);

    void debug(String message);

    boolean isDebugEnabled();

    /** A message with "{}" standing for the argument. */
    default void info(String format, Object arg) {
        info(format.replace("{}", String.valueOf(arg)));
    }
}
