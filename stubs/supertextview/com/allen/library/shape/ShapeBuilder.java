// Stand-in for SuperTextView 2.4.x (not served): the shape builder behind the Shape* views; into(view) sets a GradientDrawable background.
package com.allen.library.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShapeBuilder {
    private static final Pattern DIMENSION = Pattern.compile("(-?[0-9.]+)\\s*(dip|dp|sp|px|pt|in|mm)?");

    private int shapeType = GradientDrawable.RECTANGLE;
    private Integer solidColor;
    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth;
    private float cornersRadius;
    private float[] corners;
    private Integer gradientStartColor;
    private Integer gradientEndColor;
    private int gradientAngle;
    private boolean fromXml;

    public ShapeBuilder setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeBuilder setShapeStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public ShapeBuilder setShapeStrokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public ShapeBuilder setShapeGradientAngle(int angle) {
        gradientAngle = angle;
        return this;
    }

    public ShapeBuilder setShapeGradientStartColor(int color) {
        gradientStartColor = color;
        return this;
    }

    public ShapeBuilder setShapeGradientEndColor(int color) {
        gradientEndColor = color;
        return this;
    }

    public void into(View view) {
        view.setBackground(build());
    }

    GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shapeType);
        if (gradientStartColor != null && gradientEndColor != null) {
            drawable.setOrientation(orientation(gradientAngle));
            drawable.setColors(new int[]{gradientStartColor, gradientEndColor});
        } else if (solidColor != null) {
            drawable.setColor(solidColor);
        }
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        if (corners != null) drawable.setCornerRadii(corners);
        else if (cornersRadius > 0) drawable.setCornerRadius(cornersRadius);
        return drawable;
    }

    private static GradientDrawable.Orientation orientation(int angle) {
        switch (((angle % 360) + 360) % 360 / 45) {
            case 1: return GradientDrawable.Orientation.BL_TR;
            case 2: return GradientDrawable.Orientation.BOTTOM_TOP;
            case 3: return GradientDrawable.Orientation.BR_TL;
            case 4: return GradientDrawable.Orientation.RIGHT_LEFT;
            case 5: return GradientDrawable.Orientation.TR_BL;
            case 6: return GradientDrawable.Orientation.TOP_BOTTOM;
            case 7: return GradientDrawable.Orientation.TL_BR;
            default: return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }

    /** Reads the shape_* attributes of a layout tag and applies them to the view when there are any. */
    static ShapeBuilder init(View view, AttributeSet attrs) {
        ShapeBuilder builder = new ShapeBuilder();
        if (attrs != null) {
            Context context = view.getContext();
            float[] radii = new float[4];
            boolean anyCorner = false;
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("shape_")) continue;
                builder.fromXml = true;
                switch (name) {
                    case "shape_type": builder.shapeType = "oval".equals(attrs.getAttributeValue(i)) || "1".equals(attrs.getAttributeValue(i)) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE; break;
                    case "shape_solidColor": builder.solidColor = color(context, attrs, i); break;
                    case "shape_strokeColor": builder.strokeColor = color(context, attrs, i); break;
                    case "shape_strokeWidth": builder.strokeWidth = Math.round(dimension(context, attrs, i)); break;
                    case "shape_cornersRadius": builder.cornersRadius = dimension(context, attrs, i); break;
                    case "shape_cornersTopLeftRadius": radii[0] = dimension(context, attrs, i); anyCorner = true; break;
                    case "shape_cornersTopRightRadius": radii[1] = dimension(context, attrs, i); anyCorner = true; break;
                    case "shape_cornersBottomRightRadius": radii[2] = dimension(context, attrs, i); anyCorner = true; break;
                    case "shape_cornersBottomLeftRadius": radii[3] = dimension(context, attrs, i); anyCorner = true; break;
                    case "shape_gradientStartColor": builder.gradientStartColor = color(context, attrs, i); break;
                    case "shape_gradientEndColor": builder.gradientEndColor = color(context, attrs, i); break;
                    case "shape_gradientAngle": builder.gradientAngle = Math.round(number(attrs.getAttributeValue(i))); break;
                    default: break;
                }
            }
            if (anyCorner) builder.corners = new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]};
        }
        if (builder.fromXml) builder.into(view);
        return builder;
    }

    static int color(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) return ContextCompat.getColor(context, res);
        String value = attrs.getAttributeValue(i);
        try {
            return value.startsWith("#") ? Color.parseColor(value) : (int) Long.parseLong(value);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    static float dimension(Context context, AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) return context.getResources().getDimension(res);
        Matcher m = DIMENSION.matcher(attrs.getAttributeValue(i).trim());
        if (!m.lookingAt()) return 0f;
        String unit = m.group(2) == null ? "px" : m.group(2);
        int type;
        switch (unit) {
            case "dip": case "dp": type = TypedValue.COMPLEX_UNIT_DIP; break;
            case "sp": type = TypedValue.COMPLEX_UNIT_SP; break;
            case "pt": type = TypedValue.COMPLEX_UNIT_PT; break;
            case "in": type = TypedValue.COMPLEX_UNIT_IN; break;
            case "mm": type = TypedValue.COMPLEX_UNIT_MM; break;
            default: type = TypedValue.COMPLEX_UNIT_PX;
        }
        return TypedValue.applyDimension(type, Float.parseFloat(m.group(1)), context.getResources().getDisplayMetrics());
    }

    private static float number(String value) {
        try {
            return Float.parseFloat(value);
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
