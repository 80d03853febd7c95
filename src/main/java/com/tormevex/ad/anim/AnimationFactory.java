package com.tormevex.ad.anim;

public class AnimationFactory {
    /** Type 68, the only one in use, is the fade-in of AnimationBuilder. */
    public static AnimationBuilder create(int type) {
        // Every type gets the same fade-in, from a fresh builder on each call.
        return new AnimationBuilder();
    }
}
