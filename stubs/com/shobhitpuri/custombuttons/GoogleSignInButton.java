// Plain stand-in for the custom Google sign-in button library's GoogleSignInButton: a Button
// reading "Sign out" unless the layout gives it a text, drawn as the SignInButton stand-in is (a
// white label on Google's blue, as tall as its text).
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class GoogleSignInButton extends Button {

    public GoogleSignInButton(Context context) {
        this(context, null);
    }

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Sign out");
        }
        setBackgroundColor(Color.rgb(66, 133, 244));
        setTextColor(Color.WHITE);
        setMinHeight(0);
        setMinimumHeight(0);
        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }
}
