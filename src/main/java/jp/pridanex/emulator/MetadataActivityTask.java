/*
 * Wraps one of two actions on a MetadataActivity as a Runnable so it can run later: action 0
 * closes the activity, and any other value opens its search panel.
 */
package jp.pridanex.emulator;

public final class MetadataActivityTask implements Runnable {
    public final int action;
    public final MetadataActivity activity;

    public MetadataActivityTask(MetadataActivity metadataActivity, int action) {
        this.action = action;
        this.activity = metadataActivity;
    }

    @Override
    public final void run() {
        MetadataActivity metadataActivity = this.activity;
        switch (this.action) {
            case 0:
                metadataActivity.finish();
                return;
            default:
                int defaultFilter = MetadataActivity.DEFAULT_FILTER;
                metadataActivity.showSearch();
                return;
        }
    }
}
