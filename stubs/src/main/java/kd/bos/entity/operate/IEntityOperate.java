// Stand-in for the host platform's interface: an operation of a form.
package kd.bos.entity.operate;

public interface IEntityOperate {

    String getOperateKey();

    boolean isCancelRefresh();

    void setCancelRefresh(boolean cancelRefresh);
}
