/* Stands in for the shared policy object a BoundValue is bound with, under a renamed package. */
package wrapper;

public final class ResultPoster {
    public static final ResultPoster instance = new ResultPoster();

    private ResultPoster() {
    }
}
