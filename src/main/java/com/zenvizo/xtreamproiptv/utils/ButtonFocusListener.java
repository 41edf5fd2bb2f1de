package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/** Shows which button has the focus of a TV remote: the focused one is drawn larger. */
public class ButtonFocusListener implements View.OnFocusChangeListener {
    private final Button button;

    public ButtonFocusListener(Button button, Context context) {
        this.button = button;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The focused button is drawn 10% larger and goes back to normal size when it loses focus.
        float scale = hasFocus ? 1.1f : 1.0f;
        button.setScaleX(scale);
        button.setScaleY(scale);
    }
}
