/* Stands in for the obfuscated androidx.recyclerview.widget.RecyclerView.OnScrollListener:
 * a(list, state) when the scroll state changes (0 idle, 1 dragging, 2 settling), b(list, dx, dy)
 * after a scroll. */
package g1;

public abstract class N_2 {
    public void a(b0_2 recyclerView, int newState) {
    }

    public void b(b0_2 recyclerView, int dx, int dy) {
    }
}
