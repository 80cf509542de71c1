/* Stands in for the obfuscated androidx.compose.ui.text.font.FontWeight: a weight from 1 to 1000;
 * f SemiBold (600), h Medium (500), i Bold (700). A weight of 600 or more shows as bold. */
package A0;

public class n_2 {
    public static final n_2 f = new n_2(600);
    public static final n_2 h = new n_2(500);
    public static final n_2 i = new n_2(700);

    public final int weight;

    public n_2(int weight) {
        this.weight = weight;
    }
}
