// Stand-in for the com.an.customfontview library: a TextView that layouts inflate; fonts come from the theme.
package com.an.customfontview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
