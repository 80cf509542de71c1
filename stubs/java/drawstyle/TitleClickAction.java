/* Stands in for Compose's DrawStyle (renamed): how text is painted, filled (ResultPoster) or stroked (ListenerPair). */
package drawstyle;

public abstract class TitleClickAction {
}
