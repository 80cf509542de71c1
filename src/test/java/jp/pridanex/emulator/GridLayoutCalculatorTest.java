/*
 * Plain JUnit checks of the columns, rows and cell heights that GridLayoutCalculator computes from
 * its constructor arguments.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The library grid: how many columns and rows fit and how tall the cells are. */
public class GridLayoutCalculatorTest {
    @Test
    public void fitsColumnsToWidthAndHoldsCellHeightBetweenPreferredAndMinimum() {
        GridLayoutCalculator grid = new GridLayoutCalculator(1000, 800, 10, false, 1f);
        // With 10 items in 4 columns, the rows are 4, 4 and 2, which makes 3 rows.
        assertEquals(4, grid.columns);
        assertEquals(3, grid.rows);
        assertEquals(176, grid.cellHeight);
        // The total is three cells of 176 plus 24.
        assertEquals(176 * 3 + 24, grid.totalHeight);
    }

    @Test
    public void compactGridCapsColumnsAtThreeAndByItemCount() {
        // The compact flag holds the grid to 3 columns even at width 2000.
        assertEquals(3, new GridLayoutCalculator(2000, 800, 10, true, 1f).columns);
        // With only 2 items, the item count limits the columns to 2, so a single row results.
        GridLayoutCalculator two = new GridLayoutCalculator(2000, 800, 2, false, 1f);
        assertEquals(2, two.columns);
        assertEquals(1, two.rows);
    }
}
