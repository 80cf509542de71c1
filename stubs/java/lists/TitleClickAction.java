/* Stands in for a renamed read-only list with Kotlin's size accessor getSize(). */
package lists;

import java.util.List;

public interface TitleClickAction extends List<Object> {
    int getSize();
}
