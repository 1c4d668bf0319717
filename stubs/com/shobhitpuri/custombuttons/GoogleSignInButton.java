// Plain stand-in for the custom Google sign-in button library's GoogleSignInButton: a Button
// reading "Sign out" unless the layout gives it a text.
package com.shobhitpuri.custombuttons;

import android.content.Context;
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
    }
}
