// Stand-in for the host platform's class: the environment's state; deploying while the run's data says "deploying": true.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

    public static boolean isDeploying() {
        return host.Platform.data().getBooleanValue("deploying");
    }
}
