// Stand-in for the com.an.customfontview library: an EditText that layouts inflate; fonts come from the theme.
package com.an.customfontview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
