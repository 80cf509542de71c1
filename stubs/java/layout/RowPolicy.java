/* Stands in for RowMeasurePolicy under a named type (q.B_2). */
package layout;

public interface RowPolicy {
}
