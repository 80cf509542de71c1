/* Stands in for the obfuscated androidx.compose.ui.node.ComposeUiNode.Companion: b is the node
 * factory, c/d/e/f the setters of modifier, composition locals, measure policy and compound key
 * hash. Node is this stand-in's layout node: it shows as a plain Android view (a horizontal or
 * vertical LinearLayout for a row or column, a FrameLayout for a box, or the view a leaf wraps)
 * and, when its group ends, puts its children's views in order and applies their modifiers as
 * layout params, padding, a solid background, click and focus handling. */
package n0;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    public static final v_2 b = new v_2();
    public static final d_2 c = new d_2(d_2.MODIFIER);
    public static final d_2 d = new d_2(d_2.LOCALS);
    public static final d_2 e = new d_2(d_2.POLICY);
    public static final d_2 f = new d_2(d_2.KEY_HASH);

    /** A layout node and the view it shows as. */
    public static final class Node {
        public Node parent;
        public final ArrayList<Node> children = new ArrayList<>();
        public D.q_2.Group group;
        public D.q_2 owner;
        public Object policy;
        public P.m_2 modifier = P.j_2.a;
        View view;
        ViewGroup container;
        boolean ownBackground;
        boolean ownClick;

        /** A node showing the given view (a leaf or a prepared container), or, with null, a
         * layout whose view follows its measure policy. */
        public Node(View view) {
            this.view = view;
            if (view instanceof ViewGroup) {
                container = (ViewGroup) view;
            }
        }

        /** A node showing view whose children go into container. */
        public Node(View view, ViewGroup container) {
            this.view = view;
            this.container = container;
        }

        public View view() {
            if (view == null) {
                Context context = owner.context();
                if (policy instanceof q.B_2 || policy instanceof q.q_2) {
                    LinearLayout linear = new FillLinear(context);
                    linear.setOrientation(policy instanceof q.B_2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    view = linear;
                } else {
                    view = new FillFrame(context);
                }
                container = (ViewGroup) view;
            }
            return view;
        }

        /** Children of the node from the slot table, their views in order, and their modifiers. */
        public void sync() {
            children.clear();
            if (group != null) {
                collect(group, children);
            }
            View own = view();
            if (container == null) {
                return;
            }
            if (container instanceof LinearLayout) {
                LinearLayout linear = (LinearLayout) container;
                if (policy instanceof q.B_2) {
                    linear.setGravity(((q.B_2) policy).alignment.gravity);
                } else if (policy instanceof q.q_2) {
                    linear.setGravity(((q.q_2) policy).alignment.gravity);
                }
            }
            for (int i = 0; i < children.size(); i++) {
                Node child = children.get(i);
                child.parent = this;
                View cv = child.view();
                if (container.getChildAt(i) != cv) {
                    if (cv.getParent() != null) {
                        ((ViewGroup) cv.getParent()).removeView(cv);
                    }
                    container.addView(cv, i);
                }
                child.apply(this, i);
            }
            while (container.getChildCount() > children.size()) {
                container.removeViewAt(container.getChildCount() - 1);
            }
            own.requestLayout();
        }

        private static void collect(D.q_2.Group g, List<Node> out) {
            for (D.q_2.Group child : g.children) {
                if (child.node != null) {
                    out.add(child.node);
                } else {
                    collect(child, out);
                }
            }
        }

        /** Applies this node's modifier to its view as a child of parent at index. */
        void apply(Node parent, int index) {
            View v = view;
            float density = v.getResources().getDisplayMetrics().density;
            List<P.j_2.El> els = P.j_2.elements(modifier);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            float weight = 0;
            int gravity = -1;
            int[] margin = new int[4];
            int[] padding = new int[4];
            int minHeight = 0;
            float offsetX = 0;
            float offsetY = 0;
            Integer fill = null;
            P.j_2.El brush = null;
            int strokeWidth = 0;
            int strokeColor = 0;
            P.j_2.El click = null;
            float alpha = 1f;
            int lastFill = -1;
            for (int i = 0; i < els.size(); i++) {
                int k = els.get(i).kind;
                if (k == P.j_2.El.BACKGROUND || k == P.j_2.El.BORDER) {
                    lastFill = i;
                }
            }
            for (int i = 0; i < els.size(); i++) {
                P.j_2.El e = els.get(i);
                switch (e.kind) {
                    case P.j_2.El.WIDTH, P.j_2.El.MAX_WIDTH -> width = px(e.values[0], density);
                    case P.j_2.El.HEIGHT -> height = px(e.values[0], density);
                    case P.j_2.El.MIN_HEIGHT -> minHeight = px(e.values[0], density);
                    case P.j_2.El.FILL -> {
                        if (e.values[0] != 0) {
                            width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        if (e.values[1] != 0) {
                            height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }
                    case P.j_2.El.PADDING -> {
                        int[] target = i < lastFill ? margin : padding;
                        for (int s = 0; s < 4; s++) {
                            target[s] += px(e.values[s], density);
                        }
                    }
                    case P.j_2.El.OFFSET -> {
                        offsetX += e.values[0] * density;
                        offsetY += e.values[1] * density;
                    }
                    case P.j_2.El.BACKGROUND -> {
                        if (e.value != null) {
                            brush = e;
                        } else {
                            fill = argb(e.color);
                        }
                    }
                    case P.j_2.El.BORDER -> {
                        strokeWidth = px(e.values[0], density);
                        strokeColor = argb(e.color);
                    }
                    case P.j_2.El.CLICK -> click = e;
                    case P.j_2.El.WEIGHT -> weight = e.values[0];
                    case P.j_2.El.ALIGN -> gravity = (int) e.values[0];
                    case P.j_2.El.LAYER -> {
                        float[] layerAlpha = {1f};
                        ((V1.c_2) e.value).g((W.B_2) a -> layerAlpha[0] = a);
                        alpha = layerAlpha[0];
                    }
                    default -> {
                        // pointer input and scrolling need no plain-view counterpart
                    }
                }
            }
            // layout params as the parent's kind of layout wants them
            ViewGroup.MarginLayoutParams lp;
            if (parent.container instanceof LinearLayout) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
                boolean horizontal = ((LinearLayout) parent.container).getOrientation() == LinearLayout.HORIZONTAL;
                if (weight > 0) {
                    llp.weight = weight;
                    if (horizontal) {
                        llp.width = 0;
                    } else {
                        llp.height = 0;
                    }
                }
                if (gravity != -1) {
                    llp.gravity = gravity;
                }
                q.e_2 arrangement = parent.policy instanceof q.B_2 ? ((q.B_2) parent.policy).arrangement
                        : parent.policy instanceof q.q_2 ? ((q.q_2) parent.policy).arrangement : null;
                if (arrangement != null && index > 0) {
                    if (horizontal) {
                        margin[0] += px(arrangement.spacing, density);
                    } else {
                        margin[1] += px(arrangement.spacing, density);
                    }
                }
                lp = llp;
            } else {
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
                if (gravity != -1) {
                    flp.gravity = gravity;
                } else if (parent.policy instanceof l0.y_2) {
                    flp.gravity = ((l0.y_2) parent.policy).alignment.gravity;
                }
                lp = flp;
            }
            lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
            v.setLayoutParams(lp);
            v.setPadding(padding[0], padding[1], padding[2], padding[3]);
            v.setMinimumHeight(minHeight);
            v.setTranslationX(offsetX);
            v.setTranslationY(offsetY);
            v.setAlpha(alpha);
            if (brush != null || strokeWidth > 0) {
                GradientDrawable drawable;
                if (brush != null) {
                    W.v_2 gradient = (W.v_2) brush.value;
                    drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient.argbs());
                } else {
                    drawable = new GradientDrawable();
                    drawable.setColor(fill == null ? 0 : fill);
                }
                if (strokeWidth > 0) {
                    drawable.setStroke(strokeWidth, strokeColor);
                }
                v.setBackground(drawable);
                ownBackground = true;
            } else if (fill != null) {
                v.setBackground(new ColorDrawable(fill));
                ownBackground = true;
            } else if (ownBackground) {
                v.setBackground(null);
                ownBackground = false;
            }
            if (click != null) {
                Object action = click.value;
                v.setOnClickListener(view -> ((V1.a_2) action).a());
                v.setClickable(click.flag);
                v.setFocusable(click.flag);
                v.setEnabled(click.flag);
                ownClick = true;
            } else if (ownClick) {
                v.setOnClickListener(null);
                v.setClickable(false);
                v.setFocusable(false);
                ownClick = false;
            }
        }
    }

    /** Compose measures a child with its parent's bounds as constraints, so a filling child
     * takes the whole bound even when the parent only wraps its content, and the parent then
     * wraps that; a view layout would give such a child 0. The spec of each side (of group,
     * measured with these specs) on which a child fills is made exact. */
    public static int[] fillSpecs(ViewGroup group, int widthSpec, int heightSpec) {
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = group.getChildAt(i).getLayoutParams();
            if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT && View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.AT_MOST) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.EXACTLY);
            }
            if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT && View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightSpec), View.MeasureSpec.EXACTLY);
            }
        }
        return new int[] {widthSpec, heightSpec};
    }

    /** A box's view: a FrameLayout measured as Compose measures a box (see fillSpecs). */
    public static class FillFrame extends FrameLayout {
        public FillFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int[] specs = fillSpecs(this, widthSpec, heightSpec);
            super.onMeasure(specs[0], specs[1]);
        }
    }

    /** A row's or column's view: a LinearLayout measured as Compose measures one (see fillSpecs);
     * with a weighted child it also takes the whole bound along its axis, as Compose's row and
     * column share out what their bound leaves. */
    static final class FillLinear extends LinearLayout {
        FillLinear(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int[] specs = fillSpecs(this, widthSpec, heightSpec);
            int axis = getOrientation() == HORIZONTAL ? 0 : 1;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getLayoutParams() instanceof LayoutParams
                        && ((LayoutParams) getChildAt(i).getLayoutParams()).weight > 0
                        && MeasureSpec.getMode(specs[axis]) == MeasureSpec.AT_MOST) {
                    specs[axis] = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(specs[axis]), MeasureSpec.EXACTLY);
                }
            }
            super.onMeasure(specs[0], specs[1]);
        }
    }

    /** dp to whole pixels. */
    public static int px(float dp, float density) {
        return Math.round(dp * density);
    }

    /** The ARGB int of a packed colour value (sRGB in the high 32 bits). */
    public static int argb(long color) {
        return (int) (color >>> 32);
    }
}
