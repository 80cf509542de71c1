/*
 * Runnable for SidebarLayout. Mode 0 records the request as the focused entry. Any other mode
 * passes a NavigationTask for the request, with mode 1, to onChange, but only while back
 * navigation is enabled.
 */
package jp.pridanex.emulator;

public final class RequestDispatchRunnable implements Runnable {
    public final int mode;
    public final TvAwareActivity request;
    public final SidebarLayout owner;

    public RequestDispatchRunnable(SidebarLayout owner, TvAwareActivity request, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                this.owner.recordFocus(this.request);
                return;
            default:
                SidebarLayout owner = this.owner;
                // backEnabled is read when the runnable runs, not when it was posted.
                if (!owner.backEnabled.getAsBoolean()) return;
                owner.onChange.accept(new NavigationTask(this.request, 1));
                return;
        }
    }
}
