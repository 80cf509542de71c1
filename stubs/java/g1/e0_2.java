/* Stands in for the obfuscated scroll listener of androidx.recyclerview.widget.SnapHelper: once a
 * scroll that moved the list settles, it snaps the nearest item into place. */
package g1;

public final class e0_2 extends N_2 {
    private final y_2 helper;
    private boolean scrolled;

    e0_2(y_2 helper) {
        this.helper = helper;
    }

    @Override
    public void a(b0_2 recyclerView, int newState) {
        if (newState == b0_2.SCROLL_STATE_IDLE && scrolled) {
            scrolled = false;
            helper.g();
        }
    }

    @Override
    public void b(b0_2 recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            scrolled = true;
        }
    }
}
