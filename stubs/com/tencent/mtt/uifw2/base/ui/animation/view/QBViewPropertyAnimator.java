// Stand-in for the host browser's view property animator: wraps Android's ViewPropertyAnimator.
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;

public class QBViewPropertyAnimator extends QBAnimator {
    private final ViewPropertyAnimator mAnimator;

    private QBViewPropertyAnimator(ViewPropertyAnimator animator) {
        mAnimator = animator;
    }

    public static QBViewPropertyAnimator animate(View view) {
        return new QBViewPropertyAnimator(view.animate());
    }

    public QBViewPropertyAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public QBViewPropertyAnimator setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    public QBViewPropertyAnimator setListener(final QBAnimator.QBAnimatorListener listener) {
        mAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(QBViewPropertyAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(QBViewPropertyAnimator.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(QBViewPropertyAnimator.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(QBViewPropertyAnimator.this);
            }
        });
        return this;
    }

    public QBViewPropertyAnimator withEndAction(Runnable runnable) {
        mAnimator.withEndAction(runnable);
        return this;
    }

    public QBViewPropertyAnimator translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    public void start() {
        mAnimator.start();
    }

    public void cancel() {
        mAnimator.cancel();
    }
}
