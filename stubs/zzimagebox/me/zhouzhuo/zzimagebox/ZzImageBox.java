// Stand-in for ZzImageBox (me.zhouzhuo.zzimagebox): a grid of square images (loaded by Glide) with delete marks and an add cell.
package me.zhouzhuo.zzimagebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ZzImageBox extends ViewGroup {
    public interface OnImageClickListener {
        void onImageClick(int position, String url, String realPath, int realType, ImageView iv);

        void onDeleteClick(int position, String url, String realPath, int realType);

        void onAddClick();
    }

    private static final class Item {
        final String url;
        final String realPath;
        final int realType;

        Item(String url, String realPath, int realType) {
            this.url = url;
            this.realPath = realPath;
            this.realType = realType;
        }
    }

    private final List<Item> items = new ArrayList<>();
    /**
     * Fixed at four columns, and attrs reach only ViewGroup, whereas the library reads its column
     * count, line limit, icons and delete option from zib_* layout attributes.
     */
    private final int columns = 4;
    private int spacing;
    private TextView addCell;
    private OnImageClickListener listener;

    public ZzImageBox(Context context) {
        this(context, null);
    }

    public ZzImageBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzImageBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
        addCell = new TextView(context);
        addCell.setText("+");
        addCell.setGravity(Gravity.CENTER);
        addCell.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        addCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dp(4));
        border.setStroke(dp(1), Color.rgb(0xCC, 0xCC, 0xCC));
        addCell.setBackground(border);
        addCell.setOnClickListener(v -> {
            if (listener != null) listener.onAddClick();
        });
        rebuild();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public void addImageWithRealPathAndType(String url, String realPath, int realType) {
        items.add(new Item(url == null ? "" : url, realPath == null ? "" : realPath, realType));
        rebuild();
    }

    public void removeImage(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        rebuild();
    }

    public int getCount() {
        return items.size();
    }

    public List<String> getAllImages() {
        List<String> all = new ArrayList<>();
        for (Item item : items) all.add(item.url);
        return all;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) addView(cell(i, items.get(i)));
        addView(addCell);
    }

    private View cell(final int position, final Item item) {
        FrameLayout cell = new FrameLayout(getContext());
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        cell.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!item.url.isEmpty()) Glide.with(getContext()).load(item.url).centerCrop().into(image);
        image.setOnClickListener(v -> {
            if (listener != null) listener.onImageClick(position, item.url, item.realPath, item.realType, image);
        });
        TextView delete = new TextView(getContext());
        delete.setText("×");
        delete.setGravity(Gravity.CENTER);
        delete.setTextColor(Color.WHITE);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCC000000);
        delete.setBackground(round);
        delete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteClick(position, item.url, item.realPath, item.realType);
        });
        cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        return cell;
    }

    private int cellSize(int width) {
        int inner = width - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1);
        return Math.max(0, inner / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        int count = getChildCount();
        int rows = (count + columns - 1) / columns;
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) getChildAt(i).measure(spec, spec);
        int height = getPaddingTop() + getPaddingBottom() + rows * size + Math.max(0, rows - 1) * spacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % columns) * (size + spacing);
            int y = getPaddingTop() + (i / columns) * (size + spacing);
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
