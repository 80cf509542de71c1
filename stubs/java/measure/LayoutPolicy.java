/* Stands in for MeasurePolicy under its named type; the box policy (l0.y_2) implements it. */
package measure;

public interface LayoutPolicy {
}
