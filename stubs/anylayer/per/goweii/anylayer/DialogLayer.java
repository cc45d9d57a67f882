// Stand-in for AnyLayer 3.x (not served): the dialog layer builder the app chains.
package per.goweii.anylayer;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class DialogLayer extends Layer {

    public DialogLayer(Context context) {
        super(context);
    }

    public DialogLayer contentView(int layoutId) {
        contentLayoutId = layoutId;
        content = null;
        return this;
    }

    public DialogLayer backgroundColorRes(int colorRes) {
        backgroundColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public DialogLayer backgroundResource(int resource) {
        backgroundColor = null;
        backgroundResource = resource;
        return this;
    }

    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogLayer bindData(DataBinder binder) {
        dataBinder = binder;
        return this;
    }

    public DialogLayer onClick(OnClickListener listener, int... ids) {
        addClick(listener, ids, false);
        return this;
    }

    public DialogLayer onClickToDismiss(int id, int... ids) {
        addClick(null, new int[]{id}, true);
        addClick(null, ids, true);
        return this;
    }

    public DialogLayer onClickToDismiss(int[] ids) {
        addClick(null, ids, true);
        return this;
    }

    public DialogLayer onClickToDismiss(OnClickListener listener, int... ids) {
        addClick(listener, ids, true);
        return this;
    }

    public DialogLayer onVisibleChangeListener(OnVisibleChangeListener listener) {
        visibleListeners.add(listener);
        return this;
    }

    public DialogLayer contentAnimator(AnimatorCreator creator) {
        contentAnimatorCreator = creator;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnKeyBack = cancelable;
        return this;
    }

    public DialogLayer cancelableOnKeyBack(boolean cancelable) {
        cancelableOnKeyBack = cancelable;
        return this;
    }
}
