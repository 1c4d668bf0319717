/*
 * Maps cell types to their drawables and passes sound ids through unchanged.
 */
package com.obbevel.quadris;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Type;

/**
 * The game's images of cell types and its sounds.
 */
public class ResourceHandler {

    /**
     * Indexed by Type ordinal, so the order must follow the enum: BALL_3 reads ball_3 at index 3,
     * and a type added without an image here fails.
     */
    private static final int[] IMAGES = {R.drawable.ball_0, R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3,
            R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7};

    private final Context context;

    public ResourceHandler(Context context) {
        this.context = context;
    }

    public Drawable getResource(Type type) {
        return context.getResources().getDrawable(IMAGES[type.ordinal()]);
    }

    public int getSoundResource(SoundType type) {
        return type.id;
    }
}
