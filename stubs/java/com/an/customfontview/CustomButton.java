// Stand-in for the com.an.customfontview library: a Button that layouts inflate; fonts come from the theme.
package com.an.customfontview;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
