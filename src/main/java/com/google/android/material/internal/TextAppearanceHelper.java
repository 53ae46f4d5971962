package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Помощник для [TextAppearance], который отслеживает состояние текста.
 *
 * - Обновляет [TextPaint] в соответствии с текущим [TextAppearance] и состоянием View.
 * - Уведомляет слушателя об изменениях через [AppearanceCallback].
 * - Кэширует ширину измеренного текста.
 * - Предоставляет доступ к текущему [TextAppearance] и [TextPaint].
 * - Помечает необходимость пересчёта через [dirty].
 */
public class TextAppearanceHelper {
    // Ссылка на текущую конфигурацию стиля текста:
    private TextAppearance textAppearance;
    // Экземпляр TextPaint, используемый для измерения с учётом текущего стиля:
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// Сглаживание текста
    // callback, передаваемый в TextAppearance при загрузке шрифта.
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        // A failed load still marks the width stale and notifies the listener, so it re-measures
        // with whatever typeface the paint already holds.
        @Override
        public void onFontRetrievalFailed(int fontId) {
            // Указывает на то, что измерение текста устарело и требует повторного пересчёта.
            dirty = true;
            // Текущий слушатель, если он ещё существует
            AppearanceCallback appearanceCallback = callbackRef.get();
            // Уведомляем слушателя
            if (appearanceCallback != null) {
                appearanceCallback.onTextSizeChange();
            }
        }
        /**
         * Вызывается, когда шрифт загружен.
         * Устанавливает флаг dirty и уведомляет слушателя, если fontResolved равен false.
         * @param typeface  Загруженный Typeface.
         * @param fontResolved   Если true - ничего не делаем.
         */
        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolved) {
            // When fontResolved is true, this returns without marking dirty or notifying, so the
            // cached width is kept.
            if (fontResolved) {
                return;
            }
            // Устанавливаем флаг, чтобы был пересчитан текст, и уведомляем слушателя
            dirty = true;
            AppearanceCallback appearanceCallback = callbackRef.get();
            if (appearanceCallback != null) {
                appearanceCallback.onTextSizeChange();
            }
        }
    };
    /**
     * Starts true so the first getTextWidth call always measures.
     */
    private boolean dirty = true;
    private float textWidth;
    /**
     * The listener is held weakly, so the helper never keeps it alive. It starts empty, so every
     * notification is skipped until a non-null callback is set.
     */
    private WeakReference<AppearanceCallback> callbackRef = new WeakReference<>(null);

    // Интерфейс обратного вызова, который вызывается, когда текст требует повторного измерения.
    public interface AppearanceCallback {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public TextAppearanceHelper(AppearanceCallback callback) {
        setCallback(callback);
    }

    /**
     * Рассчитывает ширину указанного текста.
     * Помощник кэширует ранее рассчитанную ширину и пересчитывает её, только если
     * установлен флаг dirty.
     */
    public float getTextWidth(String text) {
        // Если текст требует обновления, то пересчитываем:
        if (dirty) {
            // The cache is not keyed by text. While dirty is false, any string returns the width
            // measured earlier, so callers must setDirty(true) when the text changes.
            textWidth = measureTextWidth(text !=  null ? text : null);
            dirty = false;
        }
        return textWidth;
    }

    /**
     * Устанавливает текущий стиль текста.
     * *
     * Этот метод применяет стиль к TextPaint, уведомляет слушателя и принудительно
     * помечает измерение текста устаревшим.
     *
     * @param textAppearance Новый стиль текста.
     * @param context        Контекст для получения данных о шрифте.
     */
    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Comparison is by identity. Passing the same instance again does nothing even if its
        // fields changed; updateTextAppearance reapplies it.
        if (this.textAppearance != textAppearance) { // если новый TextAppearance
            this.textAppearance = textAppearance;
            // Применяем стиль к паинту
            if (this.textAppearance != null) {
                textAppearance.updateMeasureState(context, textPaint, fontCallback);
                // берём состояние у слушателя
                AppearanceCallback appearanceCallback = callbackRef.get();
                if (appearanceCallback != null) {
                    // Runs before updateDrawState so the draw pass sees the listener's current
                    // drawable state.
                    textPaint.drawableState = appearanceCallback.getState();
                }
                textAppearance.updateDrawState(context, textPaint, fontCallback);
                // Т.к. паинт был обновлен, требуется повторное измерение текста
                dirty = true;
            }
            // Уведомляем слушателя об изменении
            AppearanceCallback appearanceCallback = callbackRef.get();
            // Also reached when the appearance is set to null. The paint keeps its previous style
            // and dirty is untouched, but the listener is still notified.
            if (appearanceCallback != null) {
                appearanceCallback.onTextSizeChange();
                appearanceCallback.onStateChange(appearanceCallback.getState());
            }
        }
    }

    // Определяет ширину переданного текста с учетом текущего TextPaint
    private float measureTextWidth(CharSequence text) {
        // A null text measures as 0.
        return text == null ? 0 : textPaint.measureText(text, 0, text.length());
    }

    public TextAppearance getTextAppearance() {
        return textAppearance;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    // Устанавливает текущего слушателя.
    public void setCallback(AppearanceCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    // Помечает, что текст устарел или не является устаревшим.
    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    // Повторно применяет текущий TextAppearance к паинту
    public void updateTextAppearance(Context context) {
        // Requires a non-null appearance from an earlier setTextAppearance call.
        textAppearance.updateDrawState(context, textPaint, fontCallback);
    }
}
