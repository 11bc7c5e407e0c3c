// Stand-in for the host platform's interface: a plug-in the event service calls with a business event.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent evt);
}
