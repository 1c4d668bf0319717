// Plain stand-in for Google's sign-in button (SignInButton): a FrameLayout showing "Sign in".
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText("Sign in");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        setStyle(SIZE_STANDARD, COLOR_DARK);
    }

    /** Only the dark colour scheme exists here; the size is always the standard one. */
    public void setStyle(int size, int color) {
        setBackgroundColor(Color.rgb(66, 133, 244));
        label.setTextColor(Color.WHITE);
    }
}
