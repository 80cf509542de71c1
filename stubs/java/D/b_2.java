/* Stands in for the obfuscated Compose runtime functions class (SnapshotStateKt and friends):
 * mutableStateOf (m) and the changed-flags update of a restarted composable (s); the composable
 * effects, collectAsState and node updates (a, c, d, e, f, g, i, p, q) belong to the Compose
 * stand-in (see D.q_2). */
package D;

public final class b_2 {
    /** Bits of each parameter's "changed" triple that mark Same (low) and Different (high). */
    private static final int CHANGED_LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0;
    private static final int CHANGED_HIGH_BITS = CHANGED_LOW_BITS << 1;
    private static final int CHANGED_MASK = ~(CHANGED_LOW_BITS | CHANGED_HIGH_BITS);

    private b_2() {
    }

    /** mutableStateOf(value): a new state holding value, shared safely between threads. */
    public static l0_2 m(Object value) {
        return new Value(value);
    }

    /** updateChangedFlags: the flags a composable restarts with. A parameter marked Different
     * becomes Same (the restart passes the very values recorded), Same and Static stay, and the
     * force bit is kept. */
    public static int s(int flags) {
        int lowBits = flags & CHANGED_LOW_BITS;
        int highBits = flags & CHANGED_HIGH_BITS;
        return (flags & CHANGED_MASK) | (lowBits | (highBits >> 1)) | ((lowBits << 1) & highBits);
    }

    // ---- Compose runtime functions of the plain Compose stand-in (see D.q_2) ----

    /** CompositionLocalProvider(values, content). */
    public static void a(p0 provided, L.e_2 content, q_2 composer, int changed) {
        composer.provide(provided, () -> content.f(composer, 0));
    }

    /** DisposableEffect(key1, effect). */
    public static void c(Object key1, V1.c_2 effect, q_2 composer) {
        runtime.RuntimeFunctions.runEffect(key1, (functions.ControllerFileCallback) effect, composer);
    }

    /** DisposableEffect(key1, key2, effect). */
    public static void d(Object key1, Object key2, V1.c_2 effect, q_2 composer) {
        composer.S(1429097729);
        boolean changed = composer.g(key1) | composer.g(key2);
        Object remembered = composer.H();
        if (changed || remembered == k_2.a) {
            composer.c0(new q_2.Disposable(effect));
        }
        composer.p(false);
    }

    /** LaunchedEffect(key1, block). */
    public static void e(q_2 composer, V1.e_2 block, Object key1) {
        f(key1, null, block, composer);
    }

    /** LaunchedEffect(key1, key2, block). */
    public static void f(Object key1, Object key2, V1.e_2 block, q_2 composer) {
        composer.S(1036442245);
        boolean changed = composer.g(key1) | composer.g(key2);
        Object remembered = composer.H();
        if (changed || remembered == k_2.a) {
            composer.c0(new q_2.Launched(block));
        }
        composer.p(false);
    }

    /** SideEffect(effect): runs after every pass. */
    public static void g(V1.a_2 effect, q_2 composer) {
        composer.afterPass(effect::a);
    }

    /** rememberUpdatedState(value): a remembered state that always holds the newest value. */
    public static d0_2 p(Object value, q_2 composer) {
        composer.S(-1058319986);
        Object remembered = composer.H();
        if (remembered == k_2.a) {
            remembered = m(value);
            composer.c0(remembered);
        }
        composer.p(false);
        l0_2 state = (l0_2) remembered;
        state.setValue(value);
        return state;
    }

    /** collectAsState() of a StateFlow: a state remembered for the flow that starts at the flow's
     * value and, while it stays in the composition, takes each value the flow emits. The
     * collection is a LaunchedEffect keyed on the flow (its coroutine runs on the main looper), so
     * a new value recomposes, on the main thread, what read the state. */
    public static d0_2 i(kotlinx.coroutines.flow.StateFlow flow, q_2 composer) {
        composer.S(-1439883919);
        boolean changed = composer.i(flow);
        Object remembered = composer.H();
        if (changed || remembered == k_2.a) {
            remembered = m(flow.getValue());
            composer.c0(remembered);
        }
        composer.p(false);
        l0_2 state = (l0_2) remembered;
        f(flow, state, (scope, continuation) -> flow.collect((value, resumed) -> {
            state.setValue(value);
            return kotlin.Unit.INSTANCE;
        }, (kotlin.coroutines.Continuation) continuation), composer);
        return state;
    }

    /** Updater.set: writes a node property when inserting or when the value changed. */
    public static void q(q_2 composer, n0.d_2 setter, Object value) {
        runtime.RuntimeFunctions.set(composer, setter, value);
    }

    private static final class Value implements l0_2 {
        private volatile Object value;

        Value(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            q_2.read(this);
            return value;
        }

        @Override
        public void setValue(Object value) {
            boolean changed = this.value != value;
            this.value = value;
            if (changed) {
                q_2.write(this);
            }
        }

        @Override
        public String toString() {
            return "MutableState(value=" + value + ")@" + Integer.toHexString(hashCode());
        }
    }
}
