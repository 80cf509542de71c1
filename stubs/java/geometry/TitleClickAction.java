/* Stands in for a renamed library item type that ui.AppUtils compares (second side). */
package geometry;

public interface TitleClickAction {
}
