/* Stands in for RowMeasurePolicy under a second named type (q.B_2). */
package layouts;

public interface RowPolicy {
}
