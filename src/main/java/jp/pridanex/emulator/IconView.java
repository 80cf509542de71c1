/*
 * Draws small line icons and a layered screen backdrop. The named constructor sets up a stroke
 * paint, and onDraw then scales the canvas so every icon is drawn in a 24 by 24 unit grid whatever
 * the view's pixel size. The no-argument constructor instead keeps three shaders, which
 * onSizeChanged rebuilds to match the view's size and onDraw paints as stacked full-size
 * rectangles. renderIcon uses the icon path off screen to produce a bitmap drawable.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.Serializable;

/**
 * Draws a stroked 24x24 icon picked by name or, when built without a name,
 * the layered backdrop gradients.
 */
public final class IconView extends View {
    /**
     * Shared paint: a stroke paint for icons, or the fill whose shader onDraw swaps for each
     * backdrop layer; after a backdrop draw it keeps the last shader.
     */
    public final Paint p;
    /** 0 draws the backdrop gradients, anything else a stroked icon. */
    public final int kind;
    /** The icon name, or the backdrop's shaders. */
    public final Serializable content;

    /**
     * Icon constructor; a null name is accepted here, but onDraw's switch on a null String then
     * throws NullPointerException.
     */
    public IconView(Context c, String name) {
        super(c);
        kind = 1;
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        content = name;
        p.setColor(0xFFF2F5F3);
        p.setStyle(Paint.Style.STROKE);
        // Width is in 24-unit grid space and is scaled with the canvas, so a 48 px view draws 3.2
        // px strokes.
        p.setStrokeWidth(1.6f);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // Hidden from accessibility services, so the icon adds nothing to what they announce.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public IconView(Context c) {
        super(c);
        kind = 0;
        p = new Paint();
        // Slots stay null until onSizeChanged sees a non-zero size.
        content = new Shader[3];
    }
    /**
     * Renders an icon into a square bitmap of size dp converted to pixels. The manual layout call
     * is required because onDraw scales by getWidth and getHeight, which stay 0 for a view never
     * attached; without it the scale would be 0 and nothing would appear.
     */
    public static BitmapDrawable renderIcon(int size, Context ctx, String name) {
        int px = SettingsTransfer.dpToPx(ctx, size);
        Bitmap bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        IconView v = new IconView(ctx, name);
        v.layout(0, 0, px, px);
        v.draw(new Canvas(bmp));
        return new BitmapDrawable(ctx.getResources(), bmp);
    }
    /**
     * Strokes an open path through pts read as x,y pairs. The array needs an even length of at
     * least 2; an odd length throws ArrayIndexOutOfBoundsException on the last pts[i + 1].
     */
    public void drawPolyline(Canvas c, float... pts) {
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
        c.drawPath(path, p);
    }
    /**
     * Icons keep no size-dependent state, so they only defer to View. The backdrop rebuilds its
     * gradients because their end points depend on w and h. At h = 1000 the vertical stops fall at
     * y 0, 300, 720 and 1000. At w = 2000 the side shading ends at x 500 and starts again at 1520,
     * leaving the middle fully transparent.
     */
    @Override public void onSizeChanged(int w, int h, int ow, int oh) {
        if (kind != 0) { super.onSizeChanged(w, h, ow, oh); return; }
        if (w == 0 || h == 0) return;
        Shader[] s = (Shader[]) content;
        s[0] = new LinearGradient(0, 0, 0, h, new int[]{0x94000000, 0x2E000000, 0x24D7DBD9, 0x6B000000},
                new float[]{0f, 0.3f, 0.72f, 1f}, Shader.TileMode.CLAMP);
        s[1] = new LinearGradient(0, 0, w, 0, new int[]{0x5C000000, 0, 0, 0x5C000000},
                new float[]{0f, 0.25f, 0.76f, 1f}, Shader.TileMode.CLAMP);
        // The radial highlight uses fixed pixel coordinates, so unlike the two linear layers it
        // does not follow the view's size.
        s[2] = new RadialGradient(980, 120, 900, 0x1fffffff, 0x00000000, Shader.TileMode.CLAMP);
    }
    @Override public final void onDraw(Canvas c) {
        if (kind != 0) {
        super.onDraw(c);
        // The save and restore pair keeps the 24-unit scale from leaking into whatever the caller
        // draws after this view.
        c.save();
        c.scale(getWidth() / 24f, getHeight() / 24f);
        switch ((String) content) {
            case "back":
                drawPolyline(c, 11, 4, 3, 12, 11, 20);
                c.drawLine(3, 12, 22, 12, p);
                break;
            case "refresh":
                c.drawArc(3, 3, 21, 21, -45, 285, false, p);
                drawPolyline(c, 16, 2, 20, 6, 23, 2);
                break;
            case "file":
                c.drawRect(5, 2, 19, 22, p);
                for (int y = 7; y <= 17; y += 5) c.drawLine(8, y, 16, y, p);
                break;
            case "driver":
            case "resolution":
            case "screen":
                c.drawRect(2, 3, 22, 17, p);
                c.drawLine(12, 17, 12, 21, p);
                c.drawLine(7, 21, 17, 21, p);
                // The monitor cases share one outline; only "resolution" adds the inner rectangle.
                if ("resolution".equals(content)) c.drawRect(6, 7, 18, 13, p);
                break;
            case "effects":
                drawPolyline(c, 12, 2, 14, 9, 21, 12, 14, 15, 12, 22, 10, 15, 3, 12, 10, 9, 12, 2);
                break;
            case "pin":
                drawPolyline(c, 8, 2, 16, 2, 16, 9, 20, 14, 4, 14, 8, 9, 8, 2);
                c.drawLine(12, 14, 12, 23, p);
                break;
            case "add":
                c.drawLine(12, 3, 12, 21, p);
                c.drawLine(3, 12, 21, 12, p);
                break;
            case "play":
                drawPolyline(c, 7, 3, 21, 12, 7, 21, 7, 3);
                break;
            case "stop":
                c.drawRect(5, 5, 19, 19, p);
                break;
            case "controls":
            case "touch": {
                Path g = new Path();
                g.moveTo(7, 6);
                g.lineTo(17, 6);
                g.cubicTo(21, 6, 24, 20, 20, 20);
                g.lineTo(15, 16);
                g.lineTo(9, 16);
                g.cubicTo(3, 23, 0, 20, 3, 12);
                g.quadTo(4, 6, 7, 6);
                c.drawPath(g, p);
                c.drawLine(6, 9, 6, 13, p);
                c.drawLine(4, 11, 8, 11, p);
                c.drawCircle(17, 10, 0.7f, p);
                c.drawCircle(19, 13, 0.7f, p);
                break;
            }
            // default can sit mid-switch because Java matches every case label first; its break
            // keeps it from running into "audio".
            default: {
                // Any other name: a gear outline with a hub.
                Path star = new Path();
                // Steps 33 points at π/16 (11.25°), so i = 32 closes the loop back at angle 0.
                // Indices with i % 4 equal to 1 or 2 sit on radius 10 and the rest on radius 8,
                // which gives 8 teeth. For example, i = 1 lands near (21.8, 14.0).
                for (int i = 0; i <= 32; i++) {
                    double a = Math.PI * i / 16.0;
                    float r = (i % 4 == 1 || i % 4 == 2) ? 10f : 8f;
                    float px = 12 + r * (float) Math.cos(a);
                    float py = 12 + r * (float) Math.sin(a);
                    if (i == 0) star.moveTo(px, py);
                    else star.lineTo(px, py);
                }
                star.close();
                c.drawPath(star, p);
                c.drawCircle(12, 12, 3, p);
                break;
            }
            case "audio":
                drawPolyline(c, 3, 9, 7, 9, 12, 4, 12, 20, 7, 15, 3, 15, 3, 9);
                c.drawArc(10, 6, 20, 18, -60, 120, false, p);
                c.drawArc(8, 2, 24, 22, -55, 110, false, p);
                break;
            case "memory":
            case "cpu":
                c.drawRect(5, 5, 19, 19, p);
                for (int i = 8; i <= 16; i += 4) {
                    c.drawLine(i, 2, i, 5, p);
                    c.drawLine(i, 19, i, 22, p);
                    c.drawLine(2, i, 5, i, p);
                    c.drawLine(19, i, 22, i, p);
                }
                if ("memory".equals(content)) c.drawRect(8, 8, 16, 16, p);
                break;
            case "console":
                drawPolyline(c, 2, 9, 5, 4, 19, 4, 22, 9, 22, 19, 2, 19, 2, 9, 22, 9);
                c.drawLine(5, 14, 12, 14, p);
                c.drawCircle(18, 14, 1, p);
                break;
            case "vulkan":
                drawPolyline(c, 12, 2, 22, 8, 22, 17, 12, 23, 2, 17, 2, 8, 12, 2);
                drawPolyline(c, 2, 8, 12, 14, 22, 8);
                c.drawLine(12, 14, 12, 23, p);
                break;
            case "user":
                c.drawCircle(12, 7, 4, p);
                c.drawArc(3, 13, 21, 27, 180, 180, false, p);
                break;
            case "chart":
                drawPolyline(c, 2, 20, 2, 4);
                c.drawLine(2, 20, 22, 20, p);
                drawPolyline(c, 5, 15, 10, 10, 14, 13, 21, 5);
                break;
            case "shader":
                c.drawRect(5, 2, 19, 22, p);
                for (int y = 7; y <= 17; y += 5) c.drawLine(8, y, 16, y, p);
                break;
            case "presentation":
            case "interpolation":
                c.drawRect(2, 2, 17, 15, p);
                c.drawRect(7, 9, 22, 22, p);
                break;
            case "check":
                drawPolyline(c, 4, 12, 10, 18, 21, 5);
                break;
            case "clock":
                c.drawCircle(12, 12, 10, p);
                drawPolyline(c, 12, 5, 12, 12, 17, 15);
                break;
            case "info":
                c.drawCircle(12, 12, 10, p);
                c.drawLine(12, 10, 12, 18, p);
                c.drawCircle(12, 6, 0.5f, p);
                break;
            case "folder":
                drawPolyline(c, 2, 6, 9, 6, 12, 9, 22, 9, 22, 20, 2, 20, 2, 6);
                break;
            case "language":
                c.drawCircle(12, 12, 10, p);
                c.drawOval(7, 2, 17, 22, p);
                c.drawLine(2, 12, 22, 12, p);
                break;
            case "shell":
                c.drawRect(2, 3, 22, 21, p);
                c.drawLine(2, 9, 22, 9, p);
                c.drawLine(9, 9, 9, 21, p);
                break;
            case "search": c.drawCircle(10, 10, 6, p); c.drawLine(15, 15, 22, 22, p); break;
        }
        c.restore();
    return; }
        // Layers are painted in array order, so the radial highlight ends up on top of both linear
        // shades.
        for (Shader shader : (Shader[]) content) {
            p.setShader(shader);
            c.drawRect(0, 0, getWidth(), getHeight(), p);
        }
    }
}
