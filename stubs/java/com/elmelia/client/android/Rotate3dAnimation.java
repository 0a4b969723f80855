/*
 * Stand-in for the VDO SDK's banner flip animation (com.elmelia.client.android.Rotate3dAnimation):
 * a plain animation without the 3D turn.
 */
package com.elmelia.client.android;

import android.view.animation.Animation;

public class Rotate3dAnimation extends Animation {

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
            boolean reverse) {
    }
}
