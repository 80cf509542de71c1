/* Stands in for Arrangement.Horizontal/Vertical under a named type: a gap between children in dp. */
package layout;

public class LinearArrangement extends q.e_2 {
    public LinearArrangement(float spacing) {
        super(spacing);
    }
}
