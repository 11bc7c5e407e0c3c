// Stand-in for the host platform's class: an entity of a design metadata, by its metadata id.
package kd.bos.metadata.entity;

public class Entity {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
