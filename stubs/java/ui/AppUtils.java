/* Stands in for a renamed library comparator of two kinds of items; compare boxes its order for a function reference. */
package ui;

public interface AppUtils {
    int compareItems(states.TitleClickAction first, geometry.TitleClickAction second);

    static Object compare(AppUtils comparator, states.TitleClickAction first, geometry.TitleClickAction second) {
        return Integer.valueOf(comparator.compareItems(first, second));
    }
}
