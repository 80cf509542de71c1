/* Stands in for ColumnMeasurePolicy under a second named type (q.q_2). */
package layouts;

public interface ColumnPolicy {
}
