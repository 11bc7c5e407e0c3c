// Stand-in for the host platform's class: base entity type with a name, a display name and properties.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityType implements IDataEntityType, Cloneable {
    protected String name;
    protected LocaleString displayName = new LocaleString();
    protected DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    protected IDataEntityType parent;
    protected String alias;
    protected String dbRouteKey;
    protected ISimpleProperty primaryKey;

    public DataEntityType() {
    }

    public DataEntityType(String name) {
        this.name = name;
    }

    /** The type of a data class, named by the class. */
    public static DataEntityType getDataEntityType(Class<?> cls) {
        return new DataEntityType(cls.getSimpleName());
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
