// Stand-in for the host platform's enum: the kinds of metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
