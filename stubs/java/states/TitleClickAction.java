/* Stands in for a renamed library item type that ui.AppUtils compares (first side). */
package states;

public interface TitleClickAction {
}
