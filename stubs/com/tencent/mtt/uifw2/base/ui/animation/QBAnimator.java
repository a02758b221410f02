// Stand-in for the host browser's animator base: the animation listener it reports to.
package com.tencent.mtt.uifw2.base.ui.animation;

public class QBAnimator {
    public interface QBAnimatorListener {
        void onAnimationStart(QBAnimator animator);

        void onAnimationEnd(QBAnimator animator);

        void onAnimationCancel(QBAnimator animator);

        void onAnimationRepeat(QBAnimator animator);
    }
}
