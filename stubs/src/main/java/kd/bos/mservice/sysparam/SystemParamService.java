// Stand-in for the host platform's interface: the system parameter service (public parameters).
package kd.bos.mservice.sysparam;

public interface SystemParamService {

    Object loadPublicParameterFromCache(String key);
}
