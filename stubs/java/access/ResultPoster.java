/* Stands in for AccessibilityNodeInfoCompat under a renamed package: wraps a node info. */
package access;

import android.view.accessibility.AccessibilityNodeInfo;

public final class ResultPoster {
    public final AccessibilityNodeInfo info;

    public ResultPoster(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
