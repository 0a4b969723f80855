package com.garrobex.mobile.moviefone.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * Card flip between the children of a ViewAnimator: the shown child turns away to its edge,
 * the next child is shown and turns in from the other edge.
 */
public class AnimationFactory {

    /** Which way the card turns. */
    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT;

        /** The angle the leaving face turns to. */
        public float getEndDegreeForFirstView() {
            return this == LEFT_RIGHT ? 90f : -90f;
        }

        /** The angle the coming face starts from. */
        public float getStartDegreeForSecondView() {
            return this == LEFT_RIGHT ? -90f : 90f;
        }
    }

    private static final long DURATION = 300;

    /**
     * Flips the view animator to its next child.
     *
     * @param viewAnimator the view animator whose shown child turns over
     * @param dir          the direction of the turn
     */
    public static void flipTransition(final ViewAnimator viewAnimator, final FlipDirection dir) {
        final View fromView = viewAnimator.getCurrentView();
        final int nextIndex = (viewAnimator.getDisplayedChild() + 1) % viewAnimator.getChildCount();
        final View toView = viewAnimator.getChildAt(nextIndex);

        ObjectAnimator out = ObjectAnimator.ofFloat(fromView, "rotationY", 0f, dir.getEndDegreeForFirstView());
        out.setDuration(DURATION / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setRotationY(0f);
                toView.setRotationY(dir.getStartDegreeForSecondView());
                viewAnimator.setDisplayedChild(nextIndex);
                ObjectAnimator in = ObjectAnimator.ofFloat(toView, "rotationY", dir.getStartDegreeForSecondView(), 0f);
                in.setDuration(DURATION / 2);
                in.start();
            }
        });
        out.start();
    }
}
