package com.belretix.mobile.features.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belretix.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a color from a grid of swatches. The color passed to newInstance is shown
 * as the current choice; OK reports the chosen color as "colorSelected" under the code
 * "dialogColorPicker", and Cancel closes the dialog without reporting anything.
 */
public class ColorPickerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The swatches, four to a row. They include every route list color default (colors.xml),
     * so the defaults can be chosen again after a change.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFECEFF1, 0xFF616161, 0xFF212121,
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF009688, 0xFF03A9F4, 0xFF1976D2, 0xFF3F51B5,
            0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF455A64
    };

    private final List<View> swatches = new ArrayList<>();
    private View selectedColorView;
    private TextView selectedColorText;
    private int selectedColor;

    public static ColorPickerDialogFragment newInstance(int color) {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();

        // Supply dialog arguments
        Bundle args = new Bundle();
        args.putInt("colorPickerColor", color);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_color_picker, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitle(R.string.titleColorPicker);
        // Not cancellable by back or an outside touch: that cancel would report "dialogCancelled",
        // which the caller would take for a chosen color.
        setCancellableOnTouchOutside(false);

        selectedColor = requireArguments().getInt("colorPickerColor");
        selectedColorView = view.findViewById(R.id.view_selected_color);
        selectedColorText = view.findViewById(R.id.text_selected_color);

        GridLayout grid = view.findViewById(R.id.grid_colors);
        swatches.clear();
        int size = dpToPx(48);
        int margin = dpToPx(4);

        for (int color : COLORS) {
            View swatch = new View(requireContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setTag(color);
            swatch.setContentDescription(toHex(color));
            swatch.setOnClickListener(v -> select((int) v.getTag()));
            grid.addView(swatch);
            swatches.add(swatch);
        }

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        select(selectedColor);
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.button_ok) {
            Bundle bundle = new Bundle();
            bundle.putInt("colorSelected", selectedColor);
            listener.onDialogResult("dialogColorPicker", bundle);
            dismiss();
        } else if (itemId == R.id.button_cancel) {
            dismiss();
        }
    }

    /**
     * Makes the color the current choice: the preview and its text show it, and its swatch (if
     * the color is one of the swatches) gets a heavy border.
     */
    private void select(int color) {
        selectedColor = color;
        selectedColorView.setBackground(createSwatch(color, false));
        selectedColorText.setText(toHex(color));

        for (View swatch : swatches) {
            swatch.setBackground(createSwatch((int) swatch.getTag(), (int) swatch.getTag() == color));
        }
    }

    /**
     * A filled rectangle of the color. The thin grey border keeps white visible on the white
     * dialog; a selected swatch gets a heavy dark border instead.
     */
    private GradientDrawable createSwatch(int color, boolean isSelected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (isSelected) {
            drawable.setStroke(dpToPx(4), Color.BLACK);
        } else {
            drawable.setStroke(dpToPx(1), Color.GRAY);
        }
        return drawable;
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * For example 0xFF1976D2 gives "#1976D2", and a color that is not opaque keeps its alpha,
     * as in "#801976D2".
     */
    private static String toHex(int color) {
        if (Color.alpha(color) == 0xFF) {
            return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
        }
        return String.format(Locale.US, "#%08X", color);
    }
}
