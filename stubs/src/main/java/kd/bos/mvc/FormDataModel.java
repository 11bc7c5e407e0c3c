// Stand-in for the host platform's class: the model behind a form view; fires propertyChanged on setValue.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IBillModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private int initLevel;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();

    public FormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public void removeDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.remove(listener);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        currentRows.clear();
    }

    /** The entity that holds the key: the header, an entry or a sub-entry. */
    private IDataEntityType ownerOf(String key) {
        IDataEntityProperty p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        return p.getParent();
    }

    /** The object a key's value lives in, for a row index of the key's entry. */
    private DynamicObject holder(String key, int rowIndex) {
        IDataEntityType owner = ownerOf(key);
        if (owner == type) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(owner.getName());
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    private int currentRow(String key) {
        IDataEntityType owner = ownerOf(key);
        return owner == type ? -1 : getEntryCurrentRowIndex(owner.getName());
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, currentRow(key));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, currentRow(key));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject h = holder(key, rowIndex);
        if (h == null) {
            return;
        }
        IDataEntityProperty p = h.getDataEntityType().getProperty(key);
        Object newValue = host.Platform.convertValue(p, value);
        Object old = h.get(key);
        h.set(key, newValue);
        if (initLevel == 0 && !java.util.Objects.equals(old, newValue)) {
            host.Journal.log("value %s%s = %s", key, rowIndex >= 0 ? "[" + rowIndex + "]" : "", show(newValue));
            PropertyChangedArgs args = new PropertyChangedArgs(p,
                    new ChangeData[] { new ChangeData(rowIndex, h, old, newValue) });
            for (IDataModelChangeListener l : new ArrayList<>(listeners)) {
                l.propertyChanged(args);
            }
        }
    }

    private static Object show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            return d.containsProperty("number") && d.get("number") != null ? d.get("number") : d.getPkValue();
        }
        if (v instanceof Date) {
            return host.Journal.format((Date) v);
        }
        return v;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        if (initLevel > 0) {
            initLevel--;
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntityType entry = type.getAllEntities().get(entryKey);
        if (entry == null) {
            throw new IllegalArgumentException("no entry " + entryKey + " in " + type.getName());
        }
        if (entry.getParent() == type || entry == type) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        // a sub-entry: the rows below the current row of its parent entry
        DynamicObject parentRow = getEntryRowEntity(entry.getParent().getName(),
                getEntryCurrentRowIndex(entry.getParent().getName()));
        if (parentRow == null) {
            return new DynamicObjectCollection((EntityType) entry, null);
        }
        return parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        int count = getEntryRowCount(entryKey);
        if (row == null || row >= count) {
            return count > 0 ? 0 : -1;
        }
        return row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        // a new row: its check boxes off, its "seq" (where the entry has one) the row's number
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            if (p instanceof kd.bos.entity.property.BooleanProp) {
                row.set(p.getName(), false);
            }
        }
        if (row.getDataEntityType().getProperties().containsKey("seq")) {
            row.set("seq", rows.size());
        }
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] { rowIndex });
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        host.Journal.log("entry %s: rows %s deleted", entryKey, java.util.Arrays.toString(sorted));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (!rows.isEmpty()) {
            host.Journal.log("entry %s: all %s rows deleted", entryKey, rows.size());
        }
        rows.clear();
    }

    @Override
    public void push(Object dataEntity) {
        this.dataEntity = (DynamicObject) dataEntity;
        currentRows.clear();
        host.Journal.log("model of %s now %s", type.getName(), dataEntity);
    }

    @Override
    public Object getPKValue() {
        return dataEntity.getPkValue();
    }

    /** Whether the key names an entry of this model. */
}
