/*
 * Moves focus around an OptionGrid with the D-pad and clicks the focused cell on confirm keys,
 * using the column and row counts from the grid's gridInfo; each cell gets its own listener
 * holding its index.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.View;

public final class GridKeyListener implements View.OnKeyListener {
    public final OptionGrid grid;
    public final int position;

    public GridKeyListener(OptionGrid grid, int position) {
        this.grid = grid;
        this.position = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        OptionGrid grid = this.grid;
        grid.getClass();
        int position = this.position;
        // Button A, D-pad centre, Enter and numpad Enter are consumed on both down and up but
        // click only on ACTION_UP, so one press clicks once.
        if (keyCode == 96 || keyCode == 23 || keyCode == 66 || keyCode == 160) {
            if (event.getAction() == 1) {
                grid.getChildAt(position).performClick();
            }
            return true;
        }
        GridLayoutCalculator gridInfo = grid.gridInfo;
        // Without layout data the arrow keys fall through to default handling.
        if (gridInfo == null) {
            return false;
        }
        int columns = gridInfo.columns;
        int column = position % columns;
        int target;
        if (keyCode == 21 && column > 0) {
            target = position - 1;
        } else if (keyCode == 22 && column + 1 < columns && position + 1 < grid.getChildCount()) {
            target = position + 1;
        } else if (keyCode == 19 && position >= grid.gridInfo.columns) {
            target = position - grid.gridInfo.columns;
        } else if (keyCode == 20) {
            GridLayoutCalculator current = grid.gridInfo;
            int rowSize = current.columns;
            // Down is not handled from the last row; above a shorter last row it clamps to the
            // last child, e.g. 4 columns, 3 rows, 10 cells, index 6 moves to 9.
            if (position / rowSize + 1 >= current.rows) {
                return false;
            }
            target = Math.min(position + rowSize, grid.getChildCount() - 1);
        } else {
            return false;
        }
        // Focus moves on ACTION_DOWN, while the matching up event is still consumed.
        if (event.getAction() == 0) {
            grid.getChildAt(target).requestFocus();
        }
        return true;
    }
}
