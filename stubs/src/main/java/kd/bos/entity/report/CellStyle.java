// Stand-in for the host platform's class: the style of one grid cell.
package kd.bos.entity.report;

public class CellStyle {
    private int row;
    private String fieldKey;
    private String foreColor;
    private String backColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
