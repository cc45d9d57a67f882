// Stand-in for CityPicker 2.0.x (not served): a full-screen dialog with a search box, the located city and the hot cities.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    private static final int COLUMNS = 3;

    private boolean enableAnimation;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private LinearLayout list;
    private EditText search;

    void setup(boolean enableAnimation, LocatedCity locatedCity, List<HotCity> hotCities, OnPickListener listener) {
        this.enableAnimation = enableAnimation;
        this.locatedCity = locatedCity;
        this.hotCities = hotCities;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && listener == null) dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        if (enableAnimation && dialog.getWindow() != null) dialog.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setId(R.id.container);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(12), dp(8), dp(12), dp(8));
        search = new EditText(context);
        search.setHint("输入城市名");
        search.setSingleLine(true);
        search.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                pickTyped();
                return true;
            }
            return false;
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                render();
            }
        });
        bar.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView cancel = label(context, "取消", 15, 0xFF333333);
        cancel.setPadding(dp(12), dp(8), 0, dp(8));
        cancel.setOnClickListener(v -> {
            if (getDialog() != null) getDialog().cancel();
        });
        bar.addView(cancel);
        root.addView(bar);

        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(12), 0, dp(12), dp(12));
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        render();
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancel();
    }

    private void render() {
        if (list == null) return;
        list.removeAllViews();
        Context context = requireContext();
        String query = search.getText().toString().trim();
        // The library searches its bundled city database and shows an empty view when nothing
        // matches. Here only the located and hot cities are matched, and the typed text is always
        // offered as a pick of its own.
        if (!query.isEmpty()) {
            List<City> matches = new ArrayList<>();
            if (locatedCity != null && locatedCity.getName().contains(query)) matches.add(locatedCity);
            for (HotCity city : hotCities) if (city.getName().contains(query) && !matches.contains(city)) matches.add(city);
            for (int i = 0; i < matches.size(); i++) list.addView(row(context, matches.get(i).getName(), i, matches.get(i)));
            TextView typed = row(context, "选择“" + query + "”", matches.size(), null);
            typed.setOnClickListener(v -> pickTyped());
            list.addView(typed);
            return;
        }
        // Only the located and hot city sections are drawn here, while the library adds a full
        // city list with an A to Z index bar below them.
        list.addView(header(context, "当前定位城市"));
        // A missing located city shows as failed here, while the library shows it as still
        // locating until locateComplete reports back.
        if (locatedCity != null && locatedCity.getName() != null && !locatedCity.getName().isEmpty()) {
            LinearLayout line = new LinearLayout(context);
            line.addView(chip(context, locatedCity, 0), chipParams());
            list.addView(line);
        } else {
            TextView locate = row(context, "定位失败，点击重新定位", 0, null);
            locate.setOnClickListener(v -> {
                if (listener != null) listener.onLocate();
            });
            list.addView(locate);
        }
        // With no hot cities the section is left out, while the library fills in its own default
        // hot cities, such as 北京 and 上海, when none are set.
        if (hotCities.isEmpty()) return;
        list.addView(header(context, "热门城市"));
        LinearLayout line = null;
        for (int i = 0; i < hotCities.size(); i++) {
            if (i % COLUMNS == 0) {
                line = new LinearLayout(context);
                list.addView(line);
            }
            line.addView(chip(context, hotCities.get(i), i + 1), chipParams());
        }
        for (int i = hotCities.size() % COLUMNS; i > 0 && i < COLUMNS; i++) line.addView(new View(context), chipParams());
    }

    private void pickTyped() {
        String name = search.getText().toString().trim();
        if (name.isEmpty()) return;
        City match = null;
        if (locatedCity != null && name.equals(locatedCity.getName())) match = locatedCity;
        for (HotCity city : hotCities) if (match == null && name.equals(city.getName())) match = city;
        pick(0, match != null ? match : new City(name, "", "", ""));
    }

    private void pick(int position, City city) {
        OnPickListener target = listener;
        dismissAllowingStateLoss();
        if (target != null) target.onPick(position, city);
    }

    private TextView row(Context context, String text, int position, City city) {
        TextView view = label(context, text, 15, 0xFF333333);
        view.setPadding(0, dp(12), 0, dp(12));
        if (city != null) view.setOnClickListener(v -> pick(position, city));
        return view;
    }

    private TextView chip(Context context, City city, int position) {
        TextView view = label(context, city.getName(), 14, 0xFF333333);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(4), dp(8), dp(4), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF5F5F5);
        background.setCornerRadius(dp(4));
        view.setBackground(background);
        view.setOnClickListener(v -> pick(position, city));
        return view;
    }

    private LinearLayout.LayoutParams chipParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(4), dp(4), dp(4), dp(4));
        return lp;
    }

    private TextView header(Context context, String text) {
        TextView view = label(context, text, 13, 0xFF999999);
        view.setPadding(0, dp(14), 0, dp(6));
        return view;
    }

    private TextView label(Context context, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
