/* Stands in for Compose's Fill draw style (renamed): the single filled style. */
package drawstyle;

public final class ResultPoster extends TitleClickAction {
    public static final ResultPoster INSTANCE = new ResultPoster();

    private ResultPoster() {
    }
}
