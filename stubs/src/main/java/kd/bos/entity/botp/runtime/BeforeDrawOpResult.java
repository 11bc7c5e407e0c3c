// Stand-in for the host platform's class: what a draw may pick: the source filter, layout and entry.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BeforeDrawOpResult extends ConvertOperationResult {
    private String drawFilter;
    private String drawSourceLayout;
    private List<String> drawSelectedEntity = new ArrayList<>();
    private Long srcMainOrgId;

    public String getDrawFilter() { return drawFilter; }
    public void setDrawFilter(String drawFilter) { this.drawFilter = drawFilter; }
    public String getDrawSourceLayout() { return drawSourceLayout; }
    public void setDrawSourceLayout(String drawSourceLayout) { this.drawSourceLayout = drawSourceLayout; }
    public List<String> getDrawSelectedEntity() { return drawSelectedEntity; }
    public Long getSrcMainOrgId() { return srcMainOrgId; }
}
