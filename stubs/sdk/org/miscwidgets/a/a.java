// Stand-in for the outside widget library org.miscwidgets, which no registry serves; written
// from the app's calls, with only the members the app calls.
package org.miscwidgets.a;

import android.view.animation.Interpolator;

/** An easing interpolator, e.g. for Panel.setInterpolator: new a(c.OUT). */
public class a implements Interpolator {
    private final c type;

    public a(c type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float input) {
        return type.ease(input);
    }
}
