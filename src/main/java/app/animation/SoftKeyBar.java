/*
 * Paints two button hints in a row, each a coloured disc holding a white key letter with a dark
 * label to its right, all sized in dp through density. onDraw fixes the two x positions.
 * drawButton shares one Paint and resets its colour, typeface, size and alignment before every
 * draw, because each call leaves them changed for the next.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/** A/B button hints painted with their labels. */
public final class SoftKeyBar extends View {
    public final String selectLabel;
    public final String cancelLabel;
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SoftKeyBar(Context context, String selectLabel, String cancelLabel) {
        super(context);
        this.selectLabel = selectLabel;
        this.cancelLabel = cancelLabel;
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        drawButton(canvas, 13f * density, "A", 0xff55b848, selectLabel);
        // The first hint sits at a fixed 13 dp, while the second starts at 52% of the view width,
        // so only the second moves as the view resizes.
        drawButton(canvas, getWidth() * 0.52f, "B", 0xffd64a48, cancelLabel);
    }

    public final void drawButton(
            Canvas canvas,
            float centerX,
            String key,
            int keyColor,
            String label
    ) {
        // Both hints are centred vertically in the view.
        float centerY = getHeight() * 0.5f;
        paint.setColor(keyColor);
        canvas.drawCircle(centerX, centerY, 8f * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(9f * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // drawText places text on its baseline, so shifting down 3.2 dp roughly centres the 9 dp
        // letter inside the 8 dp-radius disc.
        canvas.drawText(key, centerX, centerY + 3.2f * density, paint);
        paint.setColor(0xff293032);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(11f * density);
        paint.setTextAlign(Paint.Align.LEFT);
        // The label starts 12 dp right of the disc centre, which is 4 dp past the disc's edge.
        canvas.drawText(label, centerX + 12f * density, centerY + 3.7f * density, paint);
    }
}
