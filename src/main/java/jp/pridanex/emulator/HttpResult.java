/*
 * The outcome of one metadata or cover download: the HTTP status (0 when the request could not
 * be made) and the body bytes read within the caller's size limit.
 */
package jp.pridanex.emulator;

public final class HttpResult {
    public final int code;
    public final byte[] body;

    public HttpResult(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
