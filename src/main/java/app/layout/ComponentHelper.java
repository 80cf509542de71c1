/*
 * Packs many unrelated behaviours into one class. Each constructor picks an int kind that says
 * what payload holds, and each method casts payload to the one type it needs, so a method only
 * works on an instance built with the matching kind. Instances act as depth-ordered node sets,
 * long-array holders, animation curve specs, draw-transform helpers, profile-install and
 * emoji-load callbacks, touch-pointer trackers and view-tree focus finders. Focus requests go from
 * requestFocusNearest or findFocusedView through getFocusableViews into the recursive
 * collectFocusable. Payload is the only state, and buildSnapshot both reads and rewrites its
 * pointer map on every batch.
 */
package app.layout;

import ConcatHelper.ComposeUtils;
import ConcatHelper.MutableState;
import ConcatHelper.ResultHandler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.animation.CancelAllWorkSupplier;
import app.animation.FocusBounds;
import app.animation.FocusTarget;
import app.animation.ViewTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;

import jp.pridanex.emulator.PacketCipher;

import nodes.SortedNodeSet;

public class ComponentHelper implements emoji.PendingSaveTask, tracking.ChangeCounter, anim.VectorSpec {
    /**
     * Fixed at construction; getCurve, getPriority and toString switch on it to decide how payload
     * is cast.
     */
    public final int kind;
    /**
     * Holds the kind-specific object; no shown method replaces it after construction.
     */
    public Object payload;

    public ComponentHelper(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public ComponentHelper(int kind, boolean flag) {
        this.kind = kind;
    }

    public ComponentHelper(provider.ValueProvider valueProvider) {
        this.kind = 22;
        payload = new wrapper.BoundValue(wrapper.ResultPoster.instance, valueProvider);
    }

    /**
     * Kinds it knows get a fresh payload: 15 a ListenerPair that refers back to this instance, 16
     * a DrawBuffer, 21 the empty SparseLongMap that buildSnapshot uses, 28 a SortedNodeSet ordered
     * by NodeUtils.ORDER for addNode, removeNode and toString, 29 a PacketCipher on the default
     * time source. Every other kind starts with an empty CopyOnWriteArrayList.
     */
    public ComponentHelper(int i) {
        this.kind = i;
        switch (i) {
            case 15:
                payload = new access.ListenerPair(this);
                return;
            case 16:
                payload = new graphics.DrawBuffer();
                return;
            case 21:
                payload = new collection.SparseLongMap();
                return;
            case 28:
                payload = new SortedNodeSet(nodes.NodeUtils.ORDER);
                return;
            case 29:
                payload = new PacketCipher();
                return;
            default:
                payload = new CopyOnWriteArrayList<>();
                new HashMap();
                return;
        }
    }

    /**
     * Kind 7 copies values with Arrays.copyOf into a LongArrayList, so later writes to the
     * caller's array do not reach the list; a null array gives a list created with 16.
     */
    public ComponentHelper(long[] values) {
        this.kind = 7;
        collection.LongArrayList list;
        if (values != null) {
            long[] copy = Arrays.copyOf(values, values.length);
            list = new collection.LongArrayList(copy.length);
            // The insertion point is the list's current size, so the values go after any existing
            // elements.
            int start = list.size;
            if (start < 0) {
                util.ArrayHelpers.fail("");
                throw null;
            }
            if (copy.length != 0) {
                int required = copy.length + start;
                long[] content = list.content;
                // Growth takes the larger of the required length and 1.5 times the old length,
                // e.g. old length 4 and 10 values at start 0 give max(10, 6) = 10.
                if (content.length < required) {
                    long[] grown = Arrays.copyOf(content, Math.max(required, (content.length * 3) / 2));
                    list.content = grown;
                }
                long[] target = list.content;
                int currentSize = list.size;
                if (start != currentSize) {
                    J1.m_2.T(target, target, copy.length + start, start, currentSize);
                }
                J1.m_2.T(copy, target, start, 0, copy.length);
                // Size grows by exactly the number of values copied in.
                list.size += copy.length;
            }
        } else {
            list = new collection.LongArrayList(16);
        }
        this.payload = list;
    }

    public ComponentHelper(Context context) {
        this.kind = 18;
        // Stores the application context rather than the one passed in, so the helper never keeps
        // a shorter-lived context.
        this.payload = context.getApplicationContext();
    }

    /**
     * Kind 26: a non-null vector gives one curve per component (kind 23), a null one a single
     * curve (kind 24), and either helper is wrapped in the IconReadyTask that the animation
     * methods below delegate to.
     */
    public ComponentHelper(float f, anim.ValueVector vector) {
        this.kind = 26;
        int flags = anim.SpecDefaults.flags;
        ComponentHelper componentHelper = vector != null ? new ComponentHelper(vector, f) : new ComponentHelper(f);
        this.payload = new render.IconReadyTask(componentHelper);
    }

    /**
     * Each ThresholdCurve pairs f with that component's value, so getCurve(i) returns the curve
     * for component i.
     */
    public ComponentHelper(anim.ValueVector vector, float f) {
        this.kind = 23;
        int count = vector.size();
        anim.ThresholdCurve[] curves = new anim.ThresholdCurve[count];
        for (int i = 0; i < count; i++) {
            curves[i] = new anim.ThresholdCurve(f, vector.get(i));
        }
        this.payload = curves;
    }

    public ComponentHelper(float f) {
        this.kind = 24;
        // One curve with f and a fixed 0.01F, returned by getCurve whatever index is asked for.
        this.payload = new anim.ThresholdCurve(f, 0.01F);
    }

    public static ComponentHelper obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // The heading argument of obtain is always false; only selected and the row and column
        // spans come from the caller.
        AccessibilityNodeInfo.CollectionItemInfo itemInfo = AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected);
        return new ComponentHelper(13, itemInfo);
    }

    /**
     * Depth-first walk that adds a FocusTarget for each view that is enabled, focusable, a Button,
     * EditText or SeekBar or else clickable, and has positive width and height. A view that is not
     * VISIBLE or has alpha at or below 0.01 is skipped together with its whole subtree, because
     * the recursion into children sits inside that check.
     */
    public static final void collectFocusable(ComponentHelper componentHelper, ArrayList arrayList, View view) {
        if (view.getVisibility() == 0 && !(view.getAlpha() <= 0.01f)) {
            componentHelper.getClass();
            if (view.isEnabled() && view.isFocusable() && ((view instanceof Button) || (view instanceof EditText) || (view instanceof SeekBar) || view.isClickable()) && view.getWidth() > 0 && view.getHeight() > 0) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                // Despite the names these are screen-space right and bottom, e.g. a 100x40 view at
                // (20, 300) gives bounds (20, 300, 120, 340).
                int width = view.getWidth() + left;
                int height = view.getHeight() + location[1];
                FocusBounds focusBounds = new FocusBounds(left, top, width, height);
                arrayList.add(new FocusTarget(view, focusBounds));
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View childAt = viewGroup.getChildAt(index);
                    collectFocusable(componentHelper, arrayList, childAt);
                }
            }
        }
    }

    public void translateBy(float dx, float dy) {
        ((render.DrawContext) this.payload).getTransform().translate(dx, dy);
    }

    @Override
    public void dispose() {
        ((render.IconReadyTask) this.payload).getClass();
    }

    @Override
    public long measureDelta(anim.ValueVector initial, anim.ValueVector target, anim.ValueVector velocity) {
        // The animation-spec methods all delegate to the IconReadyTask set up by the kind 26
        // constructor; any other kind fails the cast.
        return ((render.IconReadyTask) this.payload).measureDelta(initial, target, velocity);
    }

    @Override
    public anim.ValueVector interpolate(anim.ValueVector initial, anim.ValueVector target, anim.ValueVector velocity) {
        return ((render.IconReadyTask) this.payload).interpolate(initial, target, velocity);
    }

    @Override
    public void initializeEmoji(callback.FailureWrapper failureWrapper) {
        // A pool with no core threads and at most one thread creates its thread on demand and lets
        // it end after 15 idle seconds; the executor itself is handed to LoadRunnable.
        emoji.NamedThreadFactory threadFactory = new emoji.NamedThreadFactory("EmojiCompatInitializer");
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new emoji.LoadRunnable(this, failureWrapper, threadPoolExecutor, 0));
    }

    @Override
    public void onResult(int code, Serializable serializable) {
        String str = "";
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 log as errors, and only then is serializable cast to Throwable, so
        // for those codes it must be a Throwable or null.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.payload).setResultCode(code);
    }

    @Override
    public anim.ValueVector evaluate(long playTime, anim.ValueVector initial, anim.ValueVector target, anim.ValueVector velocity) {
        return ((render.IconReadyTask) this.payload).evaluate(playTime, initial, target, velocity);
    }

    @Override
    public anim.ValueVector evaluateVelocity(long playTime, anim.ValueVector initial, anim.ValueVector target, anim.ValueVector velocity) {
        return ((render.IconReadyTask) this.payload).evaluateVelocity(playTime, initial, target, velocity);
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * An unattached node is reported through Errors.fail before the add; the set is the kind 28
     * payload.
     */
    public void addNode(nodes.TreeNode treeNode) {
        if (!treeNode.isAttached()) {
            diag.Errors.fail("DepthSortedSet.add called on an unattached node");
        }
        ((SortedNodeSet) this.payload).add(treeNode);
    }

    public void onSessionEvent(int virtualId, access.ResultPoster resultPoster, String str, Bundle bundle) {
    }

    public access.ResultPoster createNodeInfo(int virtualId) {
        return null;
    }

    public access.ResultPoster findFocusNode(int focusType) {
        return null;
    }

    /**
     * Takes the targets that getFocusableViews finds under view, keeps one and asks it for focus.
     * Because a candidate replaces best only when the comparison is positive, the earlier target
     * in walk order wins a full tie. No targets, or a refused request, gives false.
     */
    public boolean requestFocusNearest(View view) {
        Iterator iterator = getFocusableViews(view).iterator();
        Object best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = iterator.next();
            // keeps the topmost target, then the leftmost among equal tops
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                FocusTarget current = (FocusTarget) best;
                Integer top = current.bounds.top;
                FocusTarget other = (FocusTarget) candidate;
                int order = v2.k_2.o(top, other.bounds.top);
                if (order == 0) {
                    order = v2.k_2.o(current.bounds.left, other.bounds.left);
                }
                if (order > 0) {
                    best = candidate;
                }
            }
        }
        FocusTarget target = (FocusTarget) best;
        if (target != null) {
            View targetView = target.view;
            if (targetView.requestFocus()) {
                // The ViewTask is posted only after focus has moved, so it runs later on the
                // view's message queue.
                targetView.post(new ViewTask(0, targetView));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the focused view under the root only if it is also one of the targets
     * collectFocusable would pick. Otherwise it returns null, even when some other descendant
     * holds focus.
     */
    public View findFocusedView() {
        // Payload must be a CancelAllWorkSupplier whose value is a LinearLayout.
        View root = (LinearLayout) ((CancelAllWorkSupplier) this.payload).value;
        View findFocus = root.findFocus();
        if (findFocus != null) {
            List focusableViews = getFocusableViews(root);
            if (!focusableViews.isEmpty()) {
                Iterator it = focusableViews.iterator();
                while (it.hasNext()) {
                    if (((FocusTarget) it.next()).view == findFocus) {
                        return findFocus;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For kind 23, i must be below the vector size given at construction; kind 24 ignores i; any
     * other kind needs a FloatCurve payload.
     */
    public anim.FloatCurve getCurve(int i) {
        switch (this.kind) {
            case 23:
                return ((anim.ThresholdCurve[]) this.payload)[i];
            case 24:
                return (anim.ThresholdCurve) this.payload;
            default:
                return (anim.FloatCurve) this.payload;
        }
    }

    /**
     * Load state 1 gives an already-true result. Otherwise a state that starts false is paired
     * with a PendingSaveTask listener, and the listener is either registered or notified under the
     * write lock.
     */
    public ResultHandler loadEmojiState() {
        emoji.IconReadyTask instance = emoji.IconReadyTask.getInstance();
        if (instance.getLoadState() == 1) {
            return new loading.ConstantResult(true);
        }
        MutableState state = ComposeUtils.createState(Boolean.FALSE);
        loading.PendingSaveTask listener = new loading.PendingSaveTask(state, this);
        ((ReadWriteLock) instance.lock).writeLock().lock();
        try {
            // The state is read again under the lock. If it has reached 1 or 2 meanwhile, the
            // listener is notified by a post to the main handler instead of being queued, so a
            // load that finished between the first check and the lock still reaches it.
            if (instance.loadState != 1 && instance.loadState != 2) {
                instance.callbacks.add(listener);
            } else {
                Handler handler = instance.mainHandler;
                int loadState = instance.loadState;
                List list = Arrays.asList(new loading.PendingSaveTask[]{listener});
                handler.post(new emoji.ListenerNotifier(list, loadState, null));
            }
        } finally {
            ((ReadWriteLock) instance.lock).writeLock().unlock();
        }
        return state;
    }

    /**
     * Shrinks the drawing size by the insets on each side and moves the origin by left and top;
     * size packs width bits in the high 32 and height bits in the low 32.
     */
    public void resize(float left, float top, float right, float bottom) {
        render.DrawContext drawContext = (render.DrawContext) this.payload;
        graphics.Transform transform = drawContext.getTransform();
        // For example, size 100x80 with left 10, top 5, right 20 and bottom 15 becomes 70x60, and
        // the origin moves by (10, 5).
        float width = Float.intBitsToFloat((int) (drawContext.getSize() >> 32)) - (right + left);
        float height = Float.intBitsToFloat((int) (drawContext.getSize() & 4294967295L)) - (bottom + top);
        long packedSize = (Float.floatToRawIntBits(height) & 4294967295L) | (((long) Float.floatToRawIntBits(width)) << 32);
        // Insets larger than the size make a dimension negative; this is reported through
        // Checks.fail before the size is stored.
        if (!(Float.intBitsToFloat((int) (packedSize >> 32)) >= 0.0f && Float.intBitsToFloat((int) (4294967295L & packedSize)) >= 0.0f)) {
            graphics.Checks.fail("Width and height must be greater than or equal to zero");
        }
        drawContext.setSize(packedSize);
        transform.translate(left, top);
    }

    /**
     * Kind 0 first asks the node's host helper, which may itself be kind 0. On 16 it tries the
     * BladeView under ViewPolicy.key, returning that value if the view is present and its value is
     * not 16. Failing that, it uses the ColorHolder under AmbientKeys.fallback. Other kinds return
     * ValueSource.value.
     */
    public long getPriority() {
        switch (this.kind) {
            case 0: {
                ModifierNode node = (ModifierNode) this.payload;
                long priority = node.host.getPriority();
                // 16 marks an unset value
                if (priority == 16L) {
                    graphics.ColorHolder view = (graphics.ColorHolder) nodes.NodeUtils.read(node, ViewPolicy.key);
                    if (view != null) {
                        priority = view.value;
                        if (priority != 16L) {
                            return priority;
                        }
                    }
                    priority = ((graphics.ColorHolder) nodes.NodeUtils.read(node, AmbientKeys.fallback)).value;
                }
                return priority;
            }
            default:
                return ((ValueSource) this.payload).value;
        }
    }

    public void notifyVisibility(View view, int virtualId, boolean visible) {
        ((AutofillManager) this.payload).notifyViewVisibilityChanged(view, virtualId, visible);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 28:
                // Only kind 28 describes its contents; every other kind uses Object's default
                // text.
                return ((SortedNodeSet) this.payload).toString();
            default:
                return super.toString();
        }
    }

    public boolean performAction(int virtualId, int action, Bundle bundle) {
        return false;
    }

    /**
     * Turns a batch of raw pointers into PointerChange entries keyed by id. Each entry is paired
     * with the previous uptime, position and down flag remembered in the kind 21 map. A pointer
     * with no record reports its own uptime and position as previous, with previous down false.
     */
    public touch.DriverInfo buildSnapshot(render.EventBatch batch, platform.CoordinateMapper mapper) {
        ArrayList pointers = (ArrayList) batch.changes;
        collection.SparseLongMap changes = new collection.SparseLongMap(pointers.size());
        int size = pointers.size();
        for (int index = 0; index < size; index++) {
            touch.RawPointer pointer = (touch.RawPointer) pointers.get(index);
            long id = pointer.id;
            collection.SparseLongMap previous = (collection.SparseLongMap) this.payload;
            // A negative search index or a DELETED slot both mean no previous record.
            int found = util.ArrayHelpers.binarySearch(previous.keys, previous.size, id);
            Object deleted = collection.SparseMarkers.DELETED;
            Object obj;
            if (found < 0 || (obj = previous.values[found]) == deleted) {
                obj = null;
            }
            touch.PointerRecord record = (touch.PointerRecord) obj;
            long previousUptime;
            long previousPosition;
            boolean previousDown;
            if (record == null) {
                previousUptime = pointer.uptime;
                previousPosition = pointer.position;
                previousDown = false;
            } else {
                // Records keep screen positions and are mapped on each batch, so the previous
                // position is in the mapper's current local coordinates.
                previousPosition = mapper.screenToLocal(record.screenPosition);
                previousUptime = record.uptime;
                previousDown = record.down;
            }
            changes.put(pointer.id, new touch.PointerChange(pointer.id, pointer.uptime, pointer.position, pointer.down, pointer.pressure, previousUptime, previousPosition, previousDown, pointer.type, pointer.historical, pointer.scrollDelta, pointer.originalPosition));
            long pointerId = pointer.id;
            boolean down = pointer.down;
            // Only pointers that are still down keep a record. An up pointer's slot is marked
            // DELETED and the map flagged as garbage rather than compacted, so the same id in a
            // later batch starts fresh.
            if (down) {
                previous.put(pointerId, new touch.PointerRecord(pointer.uptime, pointer.screenPosition, down));
            } else {
                int removeAt = util.ArrayHelpers.binarySearch(previous.keys, previous.size, pointerId);
                if (removeAt >= 0) {
                    Object[] values = previous.values;
                    if (values[removeAt] != deleted) {
                        values[removeAt] = deleted;
                        previous.garbage = true;
                    }
                }
            }
        }
        return new touch.DriverInfo(changes, batch);
    }

    public boolean removeNode(nodes.TreeNode treeNode) {
        if (!treeNode.isAttached()) {
            diag.Errors.fail("DepthSortedSet.remove called on an unattached node");
        }
        // Same attached-node rule as addNode; returns whatever the set's remove reports.
        return ((SortedNodeSet) this.payload).remove(treeNode);
    }

    /**
     * Despite the name this scales by x and y around a pivot packed as x bits high and y bits low.
     * It translates to the pivot, scales, then translates back, e.g. pivot (50, 20) at scale 2
     * keeps (50, 20) fixed and sends (60, 20) to (70, 20).
     */
    public void rotateAround(float x, float y, long pivot) {
        graphics.Transform transform = ((render.DrawContext) this.payload).getTransform();
        transform.translate(Float.intBitsToFloat((int) (pivot >> 32)), Float.intBitsToFloat((int) (pivot & 4294967295L)));
        transform.scale(x, y);
        transform.translate(-Float.intBitsToFloat((int) (pivot >> 32)), -Float.intBitsToFloat((int) (pivot & 4294967295L)));
    }

    public List getFocusableViews(View view) {
        // A null root returns the shared J1.x_2.d list without walking; otherwise every call walks
        // the tree again into a new list.
        if (view == null) {
            return J1.x_2.d;
        }
        ArrayList arrayList = new ArrayList();
        collectFocusable(this, arrayList, view);
        return arrayList;
    }
}
