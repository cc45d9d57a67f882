// Stand-in for AnyLayer 3.x (not served): a layer placed next to an anchor view.
package per.goweii.anylayer;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PopupLayer extends DialogLayer {
    private final View target;
    private Align.Direction direction = Align.Direction.VERTICAL;
    private Align.Horizontal horizontal = Align.Horizontal.CENTER;
    private Align.Vertical vertical = Align.Vertical.BELOW;
    private boolean inside = true;
    private boolean contentClip;

    public PopupLayer(View target) {
        super(target.getContext());
        this.target = target;
        gravity = Gravity.TOP | Gravity.START;
    }

    public PopupLayer align(Align.Direction direction, Align.Horizontal horizontal, Align.Vertical vertical, boolean inside) {
        this.direction = direction;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.inside = inside;
        return this;
    }

    public PopupLayer direction(Align.Direction direction) {
        this.direction = direction;
        return this;
    }

    public PopupLayer horizontal(Align.Horizontal horizontal) {
        this.horizontal = horizontal;
        return this;
    }

    public PopupLayer vertical(Align.Vertical vertical) {
        this.vertical = vertical;
        return this;
    }

    public PopupLayer inside(boolean inside) {
        this.inside = inside;
        return this;
    }

    public PopupLayer contentClip(boolean clip) {
        this.contentClip = clip;
        return this;
    }

    public PopupLayer outsideInterceptTouchEvent(boolean intercept) {
        this.outsideInterceptTouchEvent = intercept;
        return this;
    }

    @Override
    boolean applyLayout(ViewGroup decor) {
        int width = decor.getWidth(), height = decor.getHeight();
        if (width == 0 || height == 0) return false;
        int[] a = new int[2], d = new int[2];
        target.getLocationInWindow(a);
        decor.getLocationInWindow(d);
        int left = a[0] - d[0], top = a[1] - d[1], right = left + target.getWidth(), bottom = top + target.getHeight();
        int fl = 0, ft = 0, fr = width, fb = height;
        if (contentClip) {
            if (direction == Align.Direction.VERTICAL && vertical == Align.Vertical.BELOW) ft = bottom;
            else if (direction == Align.Direction.HORIZONTAL && horizontal == Align.Horizontal.TO_RIGHT) fl = right;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.measure(spec(lp.width, fr - fl), spec(lp.height, fb - ft));
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int x = horizontal == Align.Horizontal.TO_RIGHT ? right : left + (right - left - w) / 2;
        int y = vertical == Align.Vertical.BELOW ? bottom : top + (bottom - top - h) / 2;
        if (inside) {
            x = Math.max(fl, Math.min(x, fr - w));
            y = Math.max(ft, Math.min(y, fb - h));
        }
        boolean changed = setMargins(contentFrame, fl, ft, width - fr, height - fb);
        if (lp.gravity != (Gravity.TOP | Gravity.START)) {
            lp.gravity = Gravity.TOP | Gravity.START;
            changed = true;
        }
        return setMargins(content, x - fl, y - ft, 0, 0) || changed;
    }

    private static int spec(int size, int max) {
        if (size >= 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) return View.MeasureSpec.makeMeasureSpec(Math.max(max, 0), View.MeasureSpec.EXACTLY);
        return View.MeasureSpec.makeMeasureSpec(Math.max(max, 0), View.MeasureSpec.AT_MOST);
    }
}
