/* Stands in for the obfuscated kotlin.jvm.internal.Ref.ObjectRef (a value captured and changed by
 * a lambda, held in e). The code also builds it from a regular expression, as the obfuscated
 * kotlin.text.Regex, whose e is then the compiled java.util.regex.Pattern. */
package W1;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class t_2 implements Serializable {
    public Object e;

    public t_2() {
    }

    public t_2(String pattern) {
        this.e = Pattern.compile(pattern);
    }

    @Override
    public String toString() {
        return String.valueOf(e);
    }
}
