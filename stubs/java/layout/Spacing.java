/* Stands in for Arrangement.spacedBy(space) under a named type. */
package layout;

public final class Spacing extends LinearArrangement {
    public Spacing(float space) {
        super(space);
    }
}
