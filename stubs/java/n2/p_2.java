/* Stands in for the obfuscated okhttp3.OkHttpClient.Builder: w is the connect timeout, x the read
 * timeout (0 = none) and z the WebSocket ping interval (0 = no pings), all in milliseconds. */
package n2;

public final class p_2 {
    public int w = 10_000;
    public int x = 10_000;
    public int z;
}
