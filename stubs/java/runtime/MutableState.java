/*
 * Stands in for Compose's MutableState under a renamed package: a State (D.d0_2) whose value can
 * also be set.
 */
package runtime;

public interface MutableState extends D.d0_2<Object> {
    void setValue(Object value);
}
