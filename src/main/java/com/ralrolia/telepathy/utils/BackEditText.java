/*
 * Adds a settable callback to an AppCompatEditText and calls it from onKeyPreIme for the back key,
 * which arrives there before the input method consumes it.
 */
package com.ralrolia.telepathy.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that reports the back key pressed while the keyboard is up.
 */
public class BackEditText extends AppCompatEditText {

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    private KeyImeChange keyImeChangeListener;

    /**
     * Only the XML-inflation constructor exists, so the view can be built from a layout but not
     * with a context alone.
     */
    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        // The default result is returned afterwards, so the keyboard still closes as usual. The
        // listener hears both the down and the up event of the key.
        return super.onKeyPreIme(keyCode, event);
    }
}
