/* Stands in for the obfuscated okhttp3.WebSocket interface, implemented by A2.g_2. */
package n2;

public interface y_2 {
}
