package com.google.android.material.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Обёртка над ImageButton с внутренним методом установки visibility и сохранения пользовательского значения.
 */
@SuppressLint("AppCompatCustomView")
public class VisibilityImageButton extends ImageButton {
    /**
     * Holds visibility from the public setter or forced internal calls. Non-forced internal calls
     * change the view without touching it.
     */
    private int userSetVisibility;
    
    public VisibilityImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisibilityImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Seeded after super applies any XML visibility.
        userSetVisibility = getVisibility();
    }

    // Внутренняя обертка для стандартного метода visibility;
    // сохраняет значение как пользовательское, если forcedInternal равен true
    public final void setVisibilityInternal(int visibility, boolean forcedInternal) {
        super.setVisibility(visibility);
        if(forcedInternal) {
            userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Public calls always count as user-set.
        setVisibilityInternal(visibility, true);
    }
}
