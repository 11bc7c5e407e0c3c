// Stand-in for the host platform's interface: the metadata log: the logged states (XML) of rules and other metadata.
package kd.bos.service.metadata;

import java.util.List;

public interface MetadataLogService {

    /** The ids of the given metadata that have a log entry. */
    List<String> queryMetaIds(List<String> metaIds);

    void addBotpMetaLog(String metaId, String metaNumber, String xml, int logType, long logId, String bizappId,
            String remark);
}
