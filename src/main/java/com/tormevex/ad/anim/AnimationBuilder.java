package com.tormevex.ad.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Builds the entrance animation of an ad: a fade-in, made anew on each call.
 */
public class AnimationBuilder {
    public Animation build(int adSize) {
        Animation animation = new AlphaAnimation(0f, 1f);
        // The same 500 ms fade from transparent to opaque serves every ad size.
        animation.setDuration(500);
        return animation;
    }
}
