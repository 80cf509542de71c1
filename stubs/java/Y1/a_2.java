/* Stands in for an obfuscated class into which the shrinker merged small static helpers of
 * kotlin-stdlib (Result creation and checks, Char.isWhitespace, roundToInt, setOf) and WorkManager
 * (the size check of a Data built for a request), and Compose layouts (c, e, h; see the Compose
 * stand-in). The Kotlin ones hand on to kotlin-stdlib. */
package Y1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.math.MathKt;
import kotlin.text.CharsKt;

public final class a_2 {
    /** The largest serialized size WorkManager accepts for a request's Data, in bytes. */
    public static final int MAX_DATA_BYTES = 10 * 1024;

    private a_2() {
    }

    /** Char.isWhitespace(). */
    public static boolean D(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Float.roundToInt(): rounds half up; IllegalArgumentException for NaN. */
    public static int N(float value) {
        return MathKt.roundToInt(value);
    }

    /** setOf(element): a read-only set of the one element. */
    public static Set O(Object element) {
        return SetsKt.setOf(element);
    }

    /** throwOnFailure: rethrows the exception of a failed result, does nothing for a success. */
    public static void Q(Object result) {
        if (result instanceof I1.j_2) {
            throw sneaky(((I1.j_2) result).d);
        }
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** Serializes the Data as WorkManager stores it and fails when it is larger than allowed. */
    public static byte[] R(r1.f_2 data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.a.size());
            for (Object entry : data.a.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                out.writeUTF((String) e.getKey());
                out.writeObject(e.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Error in Data#toByteArray: ", e);
        }
        if (bytes.size() > MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than 10240 bytes when serialized");
        }
        return bytes.toByteArray();
    }

    /** createFailure: the boxed failed result holding the exception. */
    public static Object r(Throwable exception) {
        return new I1.j_2(exception);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** BoxWithConstraints(modifier, contentAlignment, content) of Compose (see q.o_2.box). */
    public static void c(P.m_2 modifier, P.b_2 contentAlignment, L.e_2 content, D.q_2 composer, int changed) {
        q.o_2.box(modifier, contentAlignment, content, composer);
    }

    /** LazyColumn of Compose (see s.c_2.column): (changed, defaults, composer, state, modifier,
     * content, contentPadding, reverseLayout, verticalArrangement, horizontalAlignment,
     * listState, userScrollEnabled). */
    public static void e(int changed, int defaults, D.q_2 composer, Object state, P.m_2 modifier, V1.c_2 content,
            Object contentPadding, Object reverseLayout, q.e_2 verticalArrangement, Object horizontalAlignment,
            Object listState, boolean userScrollEnabled) {
        s.c_2.column(modifier, (s.t_2) listState, verticalArrangement, content, composer);
    }

    /** Modifier.border(width, colour) of Compose with a rectangle. */
    public static ui.UiModifier h(P.m_2 modifier, float width, long color) {
        return support.ResultHelper.border(modifier, width, color);
    }
}
