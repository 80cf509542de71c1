/*
 * Each draw-state update first hands the paint and alpha to PaintAlphaHelper, then installs the
 * value held by shaderLazy as the paint's shader.
 */
package text.style;

import app.layout.BackgroundTask;

import values.UninitializedValue;

import runtime.ComposeUtils;
import runtime.MutableState;
import runtime.SynchronizedLazy;
import runtime.UninitializedMarker;

import paint.PaintAlphaHelper;

import geometry.ChangeCounter;

import brush.ActivityStep;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * A span that applies an alpha and a lazily computed shader from the brush to the text paint.
 */
public final class ShaderTextStyle extends CharacterStyle implements UpdateAppearance {

    public final ActivityStep brush;
    public final float alpha;
    /**
     * Each span gets its own mutable state holding a ChangeCounter built from a fixed constant.
     */
    public final MutableState seed = ComposeUtils.mutableStateOf(new ChangeCounter(9205357640488583168L));

    public final SynchronizedLazy shaderLazy;

    public ShaderTextStyle(ActivityStep brush, float alpha) {
        this.brush = brush;
        this.alpha = alpha;
        final BackgroundTask initializer = new BackgroundTask(6, this);
        final UninitializedValue mode = UninitializedMarker.INSTANCE;
        // The initializer receives this span itself, and the lazy is first read in
        // updateDrawState, not here.
        this.shaderLazy = new SynchronizedLazy(initializer, null);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        PaintAlphaHelper.apply(textPaint, this.alpha);
        // The cast requires the lazy's value to be a Shader or null.
        textPaint.setShader((Shader) this.shaderLazy.getValue());
    }

}
