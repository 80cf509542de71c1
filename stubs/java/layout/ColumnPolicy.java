/* Stands in for ColumnMeasurePolicy under a named type (q.q_2). */
package layout;

public interface ColumnPolicy {
}
