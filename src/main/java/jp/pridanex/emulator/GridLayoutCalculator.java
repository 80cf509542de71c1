/*
 * Fits itemCount cells into a grid of at most 3 (compact) or 4 columns, then works out rows, cell
 * height and total height, scaling base sizes by a scale of at least 1.
 */
package jp.pridanex.emulator;

public final class GridLayoutCalculator {
	public final int columns;
	public final int rows;
	public final int cellHeight;
	public final int totalHeight;

	// 12 はセル同士の間隔。
	public GridLayoutCalculator(
			int availableWidth,
			int availableHeight,
			int itemCount,
			boolean compact,
			float scale) {
		int width = Math.max(1, availableWidth);
		float layoutScale = Math.max(1.0f, scale);
		int targetCellWidth = Math.round((compact ? 228 : 196) * layoutScale);
		int columnStride = targetCellWidth + 12;
		int maximumColumns = compact ? 3 : 4;
		// Adding 12 lets the last column skip its trailing gap; width 1000, not compact, scale 1:
		// stride 208, 1012 / 208 = 4 columns, also capped by itemCount.
		columns = Math.min(Math.max(1, Math.min(maximumColumns, (width + 12) / columnStride)),
				Math.max(1, itemCount));
		rows = Math.max(1, (itemCount + columns - 1) / columns);
		int cellWidth = Math.max(1, (width - (columns - 1) * 12) / columns);
		int preferredHeight = Math.round((compact ? 104 : 164) * layoutScale);
		int minimumHeight = Math.max(preferredHeight, compact ? 156 : 176);
		// Continuing with 10 items and height 800: 3 rows, (800 - 24) / 3 = 258, held to 176 and
		// never below 164.
		cellHeight = Math.max(
				preferredHeight,
				Math.min(minimumHeight, (availableHeight - (rows - 1) * 12) / rows));
		totalHeight = cellHeight * rows + (rows - 1) * 12;
	}
}
