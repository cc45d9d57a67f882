// Stand-in for AnyLayer 3.x (not served): a layer is an overlay added to the activity's decor view, with its listener types.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Layer {

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface OnVisibleChangeListener {
        void onShow(Layer layer);

        void onDismiss(Layer layer);
    }

    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    final Activity activity;
    int contentLayoutId;
    View content;
    int gravity = Gravity.CENTER;
    Integer backgroundColor;
    int backgroundResource;
    boolean cancelableOnTouchOutside = true;
    boolean cancelableOnKeyBack = true;
    boolean outsideInterceptTouchEvent = true;
    DataBinder dataBinder;
    AnimatorCreator contentAnimatorCreator;
    final List<OnVisibleChangeListener> visibleListeners = new ArrayList<>();
    final SparseArray<List<OnClickListener>> clickListeners = new SparseArray<>();
    final Set<Integer> dismissIds = new HashSet<>();

    FrameLayout container;
    View backgroundView;
    FrameLayout contentFrame;
    private boolean shown;
    private boolean dismissing;
    private Animator running;
    private OnBackPressedCallback backCallback;

    Layer(Context context) {
        this.activity = findActivity(context);
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    boolean isShow() {
        return shown && !dismissing;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        if (!ensureViews()) return null;
        return (V) content.findViewById(id);
    }

    public void show() {
        if (activity == null || activity.isFinishing() || isShow()) return;
        if (!ensureViews()) return;
        if (running != null) running.cancel();
        if (container.getParent() != null) ((ViewGroup) container.getParent()).removeView(container);
        dismissing = false;
        resetViews();
        bindClicks();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
        registerBack();
        if (dataBinder != null) dataBinder.bindData(this);
        for (OnVisibleChangeListener l : new ArrayList<>(visibleListeners)) l.onShow(this);
        if (decor.getWidth() > 0) applyLayout(decor);
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private boolean laidOut;

            @Override
            public boolean onPreDraw() {
                if (!laidOut) {
                    laidOut = true;
                    if (applyLayout(decor)) {
                        container.requestLayout();
                        return false;
                    }
                }
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                if (shown && !dismissing) startAnimation(true);
                return true;
            }
        });
    }

    public void dismiss() {
        if (!shown || dismissing) return;
        dismissing = true;
        unregisterBack();
        if (running != null) running.cancel();
        if (container.getWindowToken() == null) {
            detach();
            return;
        }
        startAnimation(false);
    }

    private boolean ensureViews() {
        if (content != null && container != null) return true;
        if (activity == null) return false;
        if (container == null) {
            container = new LayerContainer(activity);
            backgroundView = new View(activity);
            container.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentFrame = new FrameLayout(activity);
            contentFrame.setClipChildren(true);
            container.addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (content == null) {
            if (contentLayoutId == 0) return false;
            content = LayoutInflater.from(activity).inflate(contentLayoutId, contentFrame, false);
        }
        if (content.getParent() != contentFrame) {
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            ViewGroup.LayoutParams given = content.getLayoutParams();
            FrameLayout.LayoutParams lp = given instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) given
                    : given != null ? new FrameLayout.LayoutParams(given.width, given.height)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentFrame.addView(content, lp);
        }
        if (!content.isClickable()) content.setClickable(true);
        return true;
    }

    private void resetViews() {
        if (backgroundColor != null) backgroundView.setBackgroundColor(backgroundColor);
        else if (backgroundResource != 0) backgroundView.setBackgroundResource(backgroundResource);
        else backgroundView.setBackground(null);
        backgroundView.setAlpha(1f);
        backgroundView.setClickable(outsideInterceptTouchEvent);
        backgroundView.setOnClickListener(outsideInterceptTouchEvent ? v -> {
            if (cancelableOnTouchOutside) dismiss();
        } : null);
        content.setAlpha(1f);
        content.setTranslationX(0f);
        content.setTranslationY(0f);
        content.setScaleX(1f);
        content.setScaleY(1f);
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = gravity;
    }

    private void bindClicks() {
        Set<Integer> ids = new HashSet<>(dismissIds);
        for (int i = 0; i < clickListeners.size(); i++) ids.add(clickListeners.keyAt(i));
        for (int id : ids) {
            View v = content.findViewById(id);
            if (v == null) continue;
            v.setOnClickListener(view -> {
                List<OnClickListener> listeners = clickListeners.get(id);
                if (listeners != null) for (OnClickListener l : new ArrayList<>(listeners)) l.onClick(this, view);
                if (dismissIds.contains(id)) dismiss();
            });
        }
    }

    void addClick(OnClickListener listener, int[] ids, boolean dismiss) {
        for (int id : ids) {
            if (listener != null) {
                List<OnClickListener> list = clickListeners.get(id);
                if (list == null) clickListeners.put(id, list = new ArrayList<>());
                list.add(listener);
            }
            if (dismiss) dismissIds.add(id);
        }
    }

    /** Places the content inside the decor view; returns true when layout parameters changed. */
    boolean applyLayout(ViewGroup decor) {
        View root = decor.getChildAt(0);
        if (root == null || root == container || root.getWidth() == 0) return false;
        return setMargins(contentFrame, root.getLeft(), root.getTop(), decor.getWidth() - root.getRight(), decor.getHeight() - root.getBottom());
    }

    static boolean setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.leftMargin == left && lp.topMargin == top && lp.rightMargin == right && lp.bottomMargin == bottom) return false;
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
        return true;
    }

    private void startAnimation(boolean in) {
        Animator contentAnim = contentAnimatorCreator == null
                ? (in ? AnimatorHelper.createAlphaInAnim(content) : AnimatorHelper.createAlphaOutAnim(content))
                : (in ? contentAnimatorCreator.createInAnimator(content) : contentAnimatorCreator.createOutAnimator(content));
        Animator backgroundAnim = in ? AnimatorHelper.createAlphaInAnim(backgroundView) : AnimatorHelper.createAlphaOutAnim(backgroundView);
        AnimatorSet set = new AnimatorSet();
        if (contentAnim != null) set.playTogether(contentAnim, backgroundAnim);
        else set.play(backgroundAnim);
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) running = null;
                if (!in && !cancelled) detach();
            }
        });
        running = set;
        set.start();
    }

    private void detach() {
        if (container.getParent() != null) ((ViewGroup) container.getParent()).removeView(container);
        shown = false;
        dismissing = false;
        for (OnVisibleChangeListener l : new ArrayList<>(visibleListeners)) l.onDismiss(this);
    }

    private void registerBack() {
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (cancelableOnKeyBack) dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        } else {
            container.setFocusableInTouchMode(true);
            container.requestFocus();
        }
    }

    private void unregisterBack() {
        if (backCallback != null) backCallback.remove();
        backCallback = null;
    }

    private final class LayerContainer extends FrameLayout {
        LayerContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (backCallback == null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShow()) {
                if (event.getAction() == KeyEvent.ACTION_UP && cancelableOnKeyBack) dismiss();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!outsideInterceptTouchEvent && event.getActionMasked() == MotionEvent.ACTION_DOWN && cancelableOnTouchOutside) {
                dismiss();
            }
            return false;
        }
    }
}
