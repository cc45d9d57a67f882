// Stand-in for AnyLayer 3.x (not served): the stock in/out animators the app hands to its layers.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class AnimatorHelper {
    private static final long DURATION = 250;

    private AnimatorHelper() {
    }

    public static Animator createAlphaInAnim(View target) {
        return in(ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f));
    }

    public static Animator createAlphaOutAnim(View target) {
        return out(ObjectAnimator.ofFloat(target, View.ALPHA, target.getAlpha(), 0f));
    }

    public static Animator createBottomInAnim(View target) {
        return in(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, belowDistance(target), 0f));
    }

    public static Animator createBottomOutAnim(View target) {
        return out(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), belowDistance(target)));
    }

    public static Animator createTopInAnim(View target) {
        return in(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -aboveDistance(target), 0f));
    }

    public static Animator createTopOutAnim(View target) {
        return out(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.getTranslationY(), -aboveDistance(target)));
    }

    public static Animator createLeftInAnim(View target) {
        return in(ObjectAnimator.ofFloat(target, View.TRANSLATION_X, -leftDistance(target), 0f));
    }

    public static Animator createLeftOutAnim(View target) {
        return out(ObjectAnimator.ofFloat(target, View.TRANSLATION_X, target.getTranslationX(), -leftDistance(target)));
    }

    private static float belowDistance(View target) {
        ViewGroup parent = target.getParent() instanceof ViewGroup ? (ViewGroup) target.getParent() : null;
        int distance = parent != null && parent.getHeight() > 0 ? parent.getHeight() - target.getTop() : target.getHeight();
        return Math.max(distance, target.getHeight());
    }

    private static float aboveDistance(View target) {
        return target.getBottom() > 0 ? target.getBottom() : target.getHeight();
    }

    private static float leftDistance(View target) {
        return target.getRight() > 0 ? target.getRight() : target.getWidth();
    }

    private static Animator in(Animator animator) {
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        return animator;
    }

    private static Animator out(Animator animator) {
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }
}
