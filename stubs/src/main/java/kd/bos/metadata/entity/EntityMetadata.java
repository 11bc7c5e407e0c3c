// Stand-in for the host platform's class: the design metadata of an entity, with its root entity.
package kd.bos.metadata.entity;

public class EntityMetadata {
    private Entity rootEntity = new Entity();

    public Entity getRootEntity() {
        return rootEntity;
    }
}
