/*
 * Draws a small avatar badge: a rounded square filled with a diagonal two-color gradient, a light
 * circle and oval forming a head-and-shoulders figure, and a 1dp outline. Every position is a
 * fraction of the current width or height, so the figure scales with whatever size the parent
 * gives it.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public final class ControllerIcon extends View {
    /**
     * Read at construction and used for the 5dp corners and the 1dp border.
     */
    public final float density = this.getResources().getDisplayMetrics().density;
    public final Paint fillPaint = new Paint(1);

    public ControllerIcon(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        RectF bounds = new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
        Paint paint = this.fillPaint;
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight(), -6364054, -14123983, Shader.TileMode.CLAMP);
        paint.setShader((Shader) gradient);
        float radius = 5.0F * this.density;
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The shader is cleared so the figure takes the flat color set next.
        paint.setShader((Shader) null);
        paint.setColor(-268435457);
        // For a 96 px square the head is centered at (48, 32.6) with radius 13.4, and the oval
        // spans 24 to 72 across and 50.9 to 87.4 down.
        float headX = 0.5F * (float) this.getWidth();
        float headY = 0.34F * (float) this.getHeight();
        float headRadius = 0.14F * (float) this.getWidth();
        canvas.drawCircle(headX, headY, headRadius, paint);
        float bodyLeft = 0.25F * (float) this.getWidth();
        float bodyTop = 0.53F * (float) this.getHeight();
        float bodyRight = 0.75F * (float) this.getWidth();
        float bodyBottom = 0.91F * (float) this.getHeight();
        RectF body = new RectF(bodyLeft, bodyTop, bodyRight, bodyBottom);
        canvas.drawOval(body, paint);
        Paint.Style stroke = Paint.Style.STROKE;
        paint.setStyle(stroke);
        paint.setStrokeWidth(1.0F * this.density);
        paint.setColor(-11704752);
        canvas.drawRoundRect(bounds, 5.0F * this.density, 5.0F * this.density, paint);
        // The first fill of the next onDraw never sets a style, so FILL is restored here after the
        // border stroke.
        paint.setStyle(Paint.Style.FILL);
    }
}
