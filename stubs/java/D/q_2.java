/* Stands in for the obfuscated androidx.compose.runtime.Composer (ComposerImpl), plainly: a slot
 * table of groups, each holding its remembered slots, its child groups and, for a node group, the
 * layout node it emits. Composition runs the composable functions in order; rememberedValue (H)
 * and updateRememberedValue (c0) keep values across recompositions by position inside their group;
 * groups whose key no longer shows up are dropped with their remembered effects and views. It never
 * skips (x() is false), so every pass recomputes everything below the root; a state read during a
 * pass and written later makes the whole composition run again on the main looper. The named
 * composer types (ProfileSession, ComposerCore) are the same object under their other names. */
package D;

import android.os.Handler;
import android.os.Looper;

import P.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class q_2 extends runtime.ProfileSession implements session.ProfileSession {
    /** Compound key hash of the current group path (compoundKeyHash). */
    public int P;
    /** True while the current group is being inserted for the first time (inserting). */
    public boolean O_3;

    /** Something that wants to know when it enters and leaves the composition (RememberObserver). */
    public interface Remembered {
        void onRemembered();

        void onForgotten();
    }

    /** DisposableEffect's remembered part: runs the effect (a function of the DisposableEffectScope
     * giving a DisposableEffectResult) on entering and disposes its result on leaving. */
    public static final class Disposable implements Remembered {
        private final functions.ControllerFileCallback effect;
        private J_2 result;

        public Disposable(functions.ControllerFileCallback effect) {
            this.effect = effect;
        }

        @Override
        public void onRemembered() {
            result = (J_2) effect.invoke(new K_2());
        }

        @Override
        public void onForgotten() {
            if (result != null) {
                result.a();
                result = null;
            }
        }
    }

    /** LaunchedEffect's remembered part: starts the suspend block (a function of the coroutine
     * scope and a continuation) on the main looper on entering and cancels it on leaving. */
    public static final class Launched implements Remembered {
        private final V1.e_2 block;
        private kotlinx.coroutines.Job job;

        public Launched(V1.e_2 block) {
            this.block = block;
        }

        @Override
        public void onRemembered() {
            Handler handler = new Handler(Looper.getMainLooper());
            kotlinx.coroutines.CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(
                    kotlinx.coroutines.ExecutorsKt.from(handler::post));
            job = kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    kotlinx.coroutines.CoroutineStart.DEFAULT,
                    (s, continuation) -> block.f(s, new Resume((kotlin.coroutines.Continuation<Object>) continuation)));
        }

        @Override
        public void onForgotten() {
            if (job != null) {
                job.cancel(null);
                job = null;
            }
        }
    }

    /** A kotlin continuation seen under the obfuscated and named continuation types. */
    static final class Resume implements coroutines.Completion {
        private final kotlin.coroutines.Continuation<Object> continuation;

        Resume(kotlin.coroutines.Continuation<Object> continuation) {
            this.continuation = continuation;
        }

        @Override
        public kotlin.coroutines.CoroutineContext getContext() {
            return continuation.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            continuation.resumeWith(result);
        }
    }

    static final int NODE_KEY = 125;

    /** A group of the slot table. */
    public static final class Group {
        final int key;
        final ArrayList<Object> slots = new ArrayList<>();
        public final ArrayList<Group> children = new ArrayList<>();
        public n0.e_2.Node node;

        Group(int key) {
            this.key = key;
        }
    }

    static final class Frame {
        final Group group;
        final boolean inserting;
        final int keyHash;
        final n0.e_2.Node parentNode;
        int slotPos;
        int childPos;

        Frame(Group group, boolean inserting, int keyHash, n0.e_2.Node parentNode) {
            this.group = group;
            this.inserting = inserting;
            this.keyHash = keyHash;
            this.parentNode = parentNode;
        }
    }

    private final ArrayList<Frame> frames = new ArrayList<>();
    private final Group root = new Group(0);
    private final n0.e_2.Node rootNode;
    private final Object content;
    private final ArrayList<p0> locals = new ArrayList<>();
    private final ArrayList<Remembered> toRemember = new ArrayList<>();
    private final ArrayList<Remembered> toForget = new ArrayList<>();
    private n0.e_2.Node currentNode;
    private boolean pending;
    private boolean disposed;
    private final Set<Object> reads = Collections.newSetFromMap(new IdentityHashMap<>());

    private static final Set<q_2> live = Collections.newSetFromMap(new WeakHashMap<>());
    private static q_2 current;

    /** A composition of content (a composable lambda taking the composer and changed flags) whose
     * top-level nodes go into rootNode, with the given composition locals provided. */
    public q_2(n0.e_2.Node rootNode, Object content, p0 provided) {
        this.rootNode = rootNode;
        this.content = content;
        locals.add(provided);
        rootNode.group = root;
    }

    // ---- composition passes ----

    /** Runs the content again from the root, then applies the effects it remembered or forgot. */
    public void compose() {
        if (disposed) {
            return;
        }
        pending = false;
        q_2 outer = current;
        current = this;
        reads.clear();
        synchronized (live) {
            live.add(this);
        }
        try {
            frames.clear();
            frames.add(new Frame(root, false, 0, null));
            currentNode = rootNode;
            O_3 = false;
            inserting = false;
            setKeyHash(0);
            ((V1.e_2) content).f(this, 1);
            endGroupInternal();
            rootNode.sync();
        } finally {
            current = outer;
        }
        dispatchEffects();
    }

    /** Leaves the composition: every remembered effect is forgotten and every view removed. */
    public void dispose() {
        disposed = true;
        synchronized (live) {
            live.remove(this);
        }
        for (Group child : root.children) {
            drop(child);
        }
        root.children.clear();
        root.slots.clear();
        rootNode.sync();
        dispatchEffects();
    }

    private void dispatchEffects() {
        ArrayList<Remembered> forget = new ArrayList<>(toForget);
        ArrayList<Remembered> remember = new ArrayList<>(toRemember);
        toForget.clear();
        toRemember.clear();
        for (int i = forget.size() - 1; i >= 0; i--) {
            forget.get(i).onForgotten();
        }
        for (Remembered r : remember) {
            r.onRemembered();
        }
    }

    private void schedule() {
        if (pending || disposed) {
            return;
        }
        pending = true;
        new Handler(Looper.getMainLooper()).post(this::compose);
    }

    /** Asks for another pass of this composition (RecomposeScope.invalidate). */
    public void invalidate() {
        schedule();
    }

    /** Called by a state holder when its value is read: the running composition depends on it. */
    public static void read(Object state) {
        q_2 c = current;
        if (c != null) {
            c.reads.add(state);
        }
    }

    /** Called by a state holder after its value changed: compositions that read it run again. */
    public static void write(Object state) {
        List<q_2> all;
        synchronized (live) {
            all = new ArrayList<>(live);
        }
        for (q_2 c : all) {
            // a write made while the same composition is running is seen by the reads after it
            if (c != current && c.reads.contains(state)) {
                c.schedule();
            }
        }
    }

    // ---- groups ----

    private Frame top() {
        return frames.get(frames.size() - 1);
    }

    private void setKeyHash(int hash) {
        P = hash;
        compoundKeyHash = hash;
        compositeKeyHash = hash;
    }

    private void startGroupInternal(int key) {
        Frame parent = top();
        Group found = null;
        if (!parent.inserting) {
            ArrayList<Group> children = parent.group.children;
            for (int i = parent.childPos; i < children.size(); i++) {
                if (children.get(i).key == key) {
                    found = children.remove(i);
                    children.add(parent.childPos, found);
                    break;
                }
            }
        }
        boolean insert = parent.inserting || found == null;
        if (found == null) {
            found = new Group(key);
            parent.group.children.add(parent.childPos, found);
        }
        parent.childPos++;
        frames.add(new Frame(found, insert, P, currentNode));
        O_3 = insert;
        inserting = insert;
        setKeyHash(Integer.rotateLeft(P, 3) ^ key);
    }

    private void endGroupInternal() {
        Frame f = frames.remove(frames.size() - 1);
        Group g = f.group;
        while (g.children.size() > f.childPos) {
            drop(g.children.remove(g.children.size() - 1));
        }
        while (g.slots.size() > f.slotPos) {
            forgetSlot(g.slots.remove(g.slots.size() - 1));
        }
        if (!frames.isEmpty()) {
            Frame parent = top();
            O_3 = parent.inserting;
            inserting = parent.inserting;
        }
        setKeyHash(f.keyHash);
    }

    private void forgetSlot(Object value) {
        if (value instanceof Remembered) {
            toForget.add((Remembered) value);
        }
    }

    /** Drops a group that left the composition: its effects are forgotten and its node removed
     * from its parent. */
    private void drop(Group g) {
        for (Object slot : g.slots) {
            forgetSlot(slot);
        }
        for (Group child : g.children) {
            drop(child);
        }
    }

    /** startRestartGroup. */
    public q_2 T(int key) {
        startGroupInternal(key);
        return this;
    }

    /** endRestartGroup: the scope of the group, to which the caller hands its restart block. */
    public v0_2 r() {
        endGroupInternal();
        return new v0_2();
    }

    /** startReplaceGroup / startReplaceableGroup. */
    public void S(int key) {
        startGroupInternal(key);
    }

    /** end(isNode): closes the current group; a node group also lays out its node's children. */
    public void p(boolean isNode) {
        if (isNode) {
            n0.e_2.Node node = currentNode;
            Frame f = top();
            endGroupInternal();
            node.sync();
            currentNode = f.parentNode;
        } else {
            endGroupInternal();
        }
    }

    /** skipping: never, so every pass recomputes the content. */
    public boolean x() {
        return false;
    }

    /** skipToGroupEnd: keeps what the group holds (not reached, since x() is false). */
    public void N() {
        Frame f = top();
        f.slotPos = f.group.slots.size();
        f.childPos = f.group.children.size();
    }

    /** shouldExecute: always runs the body. */
    public boolean K(int parametersChanged, boolean flags) {
        return true;
    }

    // ---- slots ----

    /** rememberedValue: the value remembered at this position, or D.k_2.a when there is none. */
    public Object H() {
        Frame f = top();
        if (f.inserting) {
            return k_2.a;
        }
        if (f.slotPos < f.group.slots.size()) {
            return f.group.slots.get(f.slotPos++);
        }
        f.group.slots.add(k_2.a);
        f.slotPos++;
        return k_2.a;
    }

    /** updateRememberedValue: stores value at the position just read (or the next one when
     * inserting). */
    public void c0(Object value) {
        Frame f = top();
        if (f.inserting) {
            f.group.slots.add(f.slotPos++, value);
        } else {
            Object old = f.group.slots.set(f.slotPos - 1, value);
            if (old != value) {
                forgetSlot(old);
            }
        }
        if (value instanceof Remembered) {
            toRemember.add((Remembered) value);
        }
    }

    /** changed(Object): equals-compared with the last pass, recording the new value. */
    public boolean g(Object value) {
        Object old = H();
        if (!java.util.Objects.equals(old, value)) {
            c0(value);
            return true;
        }
        return false;
    }

    /** changedInstance: identity-compared with the last pass. */
    public boolean i(Object value) {
        Object old = H();
        if (old != value) {
            c0(value);
            return true;
        }
        return false;
    }

    /** changed(int). */
    public boolean e(int value) {
        return g(value);
    }

    /** changed(boolean). */
    public boolean h(boolean value) {
        return g(value);
    }

    // ---- nodes ----

    /** startReusableNode / startNode. */
    public void V() {
        startGroupInternal(NODE_KEY);
    }

    /** createNode: makes the node through the factory; it joins its parent when the parent ends. */
    public void l(n0.v_2 factory) {
        n0.e_2.Node node = factory.a();
        Frame f = top();
        f.group.node = node;
        node.group = f.group;
        node.owner = this;
        currentNode = node;
    }

    /** useNode: goes into the node this group made before. */
    public void f0() {
        currentNode = top().group.node;
    }

    /** The context of the view that hosts this composition. */
    public android.content.Context context() {
        return rootNode.view().getContext();
    }

    /** Emits a leaf node of the given kind (its group key) showing the view make gives (made once,
     * on insertion) with the modifier; returns the view for the caller to update. */
    public android.view.View leaf(int kind, P.m_2 modifier, java.util.function.Function<android.content.Context, android.view.View> make) {
        startGroupInternal(kind);
        Frame f = top();
        if (f.inserting) {
            n0.e_2.Node node = new n0.e_2.Node(make.apply(context()), null);
            node.group = f.group;
            node.owner = this;
            f.group.node = node;
        }
        n0.e_2.Node node = f.group.node;
        node.modifier = modifier == null ? j_2.a : modifier;
        endGroupInternal();
        return node.view();
    }

    /** Starts a node of the given kind (its group key) showing the view make gives (made once),
     * whose children go into the group that inner picks from it; the caller emits the children and
     * ends it with p(true). */
    public n0.e_2.Node container(int kind, P.m_2 modifier, java.util.function.Function<android.content.Context, android.view.View> make,
            java.util.function.Function<android.view.View, android.view.ViewGroup> inner) {
        startGroupInternal(kind);
        Frame f = top();
        if (f.inserting) {
            android.view.View view = make.apply(context());
            n0.e_2.Node node = new n0.e_2.Node(view, inner.apply(view));
            node.group = f.group;
            node.owner = this;
            f.group.node = node;
        }
        n0.e_2.Node node = f.group.node;
        node.modifier = modifier == null ? j_2.a : modifier;
        currentNode = node;
        return node;
    }

    /** Runs r after this pass has been applied (SideEffect). */
    public void afterPass(Runnable r) {
        toRemember.add(new Remembered() {
            @Override
            public void onRemembered() {
                r.run();
            }

            @Override
            public void onForgotten() {
            }
        });
    }

    /** The node being filled (the one whose setters run now). */
    public n0.e_2.Node node() {
        return currentNode;
    }

    // ---- composition locals ----

    /** consume: the value of the local provided nearest above, or its default. */
    public Object k(D_2 local) {
        for (int i = locals.size() - 1; i >= 0; i--) {
            p0 map = locals.get(i);
            if (map.values.containsKey(local)) {
                return map.values.get(local);
            }
        }
        return local.defaultValue();
    }

    /** currentCompositionLocalMap. */
    public p0 m() {
        p0 all = new p0();
        for (p0 map : locals) {
            all.values.putAll(map.values);
        }
        return all;
    }

    /** Runs content with the provided values visible to it (CompositionLocalProvider). */
    public void provide(p0 provided, Runnable content) {
        locals.add(provided);
        try {
            content.run();
        } finally {
            locals.remove(locals.size() - 1);
        }
    }

    // ---- the named composer (same object) ----

    @Override
    public boolean isSkipping() {
        return x();
    }

    @Override
    public boolean getSkipping() {
        return x();
    }

    @Override
    public void skipToGroupEnd() {
        N();
    }

    @Override
    public Object consume(D_2 local) {
        return k(local);
    }

    @Override
    public p0 currentLocals() {
        return m();
    }

    @Override
    public p0 currentCompositionLocalMap() {
        return m();
    }

    @Override
    public void startReusableNode() {
        V();
    }

    @Override
    public void startNode() {
        V();
    }

    @Override
    public void createNode(Object factory) {
        l((n0.v_2) factory);
    }

    @Override
    public void useNode() {
        f0();
    }

    @Override
    public Object rememberedValue() {
        return H();
    }

    @Override
    public void updateRememberedValue(Object value) {
        c0(value);
    }

    @Override
    public void end(boolean isNode) {
        p(isNode);
    }

    @Override
    public void startReplaceGroup(int key) {
        S(key);
    }

    @Override
    public void startReplaceableGroup(int key) {
        S(key);
    }

    @Override
    public runtime.ComposerCore startRestartGroup(int key) {
        return T(key);
    }

    @Override
    public runtime.RestartScope endRestartGroup() {
        return r();
    }

    @Override
    public boolean changed(Object value) {
        return g(value);
    }

    @Override
    public boolean changedInstance(Object value) {
        return i(value);
    }

    @Override
    public boolean changedInt(int value) {
        return e(value);
    }

    @Override
    public boolean changedFlag(boolean value) {
        return h(value);
    }

}
