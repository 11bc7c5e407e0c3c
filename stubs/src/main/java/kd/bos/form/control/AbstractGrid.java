// Stand-in for the host platform's class: a grid over an entry of the model: rows, selection, locks, hyperlinks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class AbstractGrid extends Control {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private int[] selectRows = new int[0];
    private int focusRow = -1;

    public String getEntryKey() {
        return key;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(key).toArray(new DynamicObject[0]));
    }

    public EntryState getEntryState() {
        return new EntryState(focusRow, selectRows.clone());
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user selects rows (the last one gets the focus). */
    public void selectRows(int[] rows) {
        selectRows = rows.clone();
        focusRow = rows.length == 0 ? -1 : rows[rows.length - 1];
        if (focusRow >= 0) {
            view.getModel().setEntryCurrentRowIndex(key, focusRow);
        }
    }

    /**
     * Here the lock is only written to the journal; the platform's grid locks or unlocks the given
     * rows on the client.
     */
    public void setRowLock(boolean lock, int[] rows) {
        host.Journal.log("%s rows %s %s", key, java.util.Arrays.toString(rows), lock ? "locked" : "unlocked");
    }

    /**
     * This stub ignores the styles and draws nothing, whereas the platform's grid applies each
     * given cell style on the client.
     */
    public void setCellStyle(List<CellStyle> styles) {
    }

    /** The user clicks a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }

    /** The rows of the grid. */
    public static class EntryData {
        private final DynamicObject[] dataEntitys;

        public EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }

    /** The focused and selected rows of the grid. */
    public static class EntryState {
        private final int focusRow;
        private final int[] selectedRows;

        public EntryState(int focusRow, int[] selectedRows) {
            this.focusRow = focusRow;
            this.selectedRows = selectedRows;
        }

        public int getFocusRow() {
            return focusRow;
        }

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
