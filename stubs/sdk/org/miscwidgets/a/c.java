// Stand-in for the outside widget library org.miscwidgets, which no registry serves; written
// from the app's calls, with only the members the app calls.
package org.miscwidgets.a;

/** An easing type for the easing interpolator a. */
public enum c {
    /** Fast at the start, slowing down to the end (cubic). */
    OUT {
        @Override
        float ease(float t) {
            float rest = 1f - t;
            return 1f - rest * rest * rest;
        }
    };

    abstract float ease(float t);
}
