/*
 * Immutable outcome delivered to ResultCallback.onResult: a status code, the ReleaseInfo, the
 * elapsed value and the exception, if any, each stored as given.
 */
package jp.pridanex.emulator;

public final class LoadResult2 {
    public final int status;
    public final ReleaseInfo result;
    public final long elapsed;
    public final Exception error;

    public LoadResult2(int status, ReleaseInfo downloadRequest, long elapsed, Exception exception) {
        this.status = status;
        this.result = downloadRequest;
        this.elapsed = elapsed;
        this.error = exception;
    }
}
