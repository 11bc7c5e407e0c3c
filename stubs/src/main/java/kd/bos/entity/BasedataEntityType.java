// Stand-in for the host platform's class: the header entity of a base data.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }
}
