/*
 * Builds toasts that show text in the app's custom toast layout, centred on screen. One factory
 * takes an Activity and inflates through its layout inflater into the activity's toast_layout_root
 * view. The other takes any Context and inflates without a parent, and it returns a MobilePakToast
 * instance. The three-argument Context overload depends on that, because it casts the result.
 */
package com.belretix.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belretix.mobile.R;

public class MobilePakToast extends Toast {
    private static final String LOG_TAG = "MobilePakToast";

    public static Toast makeText(Activity ctx, CharSequence text, int duration) {
        Toast toast = new Toast(ctx);
        // The duration argument is ignored; every toast from this class is long.
        toast.setDuration(Toast.LENGTH_LONG);
        // Each offset is half of the toast's current default offset.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

        LayoutInflater inflater = ctx.getLayoutInflater();
        // If the activity has a view with id toast_layout_root, inflate attaches the layout to it
        // and returns that root view. If it has none, the layout is returned unattached.
        View layout = inflater.inflate(R.layout.layout_custom_toast, (ViewGroup) ctx.findViewById(R.id.toast_layout_root));

        TextView textView = layout.findViewById(R.id.text_message);
        textView.setText(text);

        toast.setView(layout);

        return toast;
    }

    public static Toast makeText(Context ctx, CharSequence text) {
        // Creating a MobilePakToast rather than a plain Toast is what lets the three-argument
        // overload cast the result.
        Toast toast = new MobilePakToast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout parameters on the layout's root element are not applied.
        View layout = inflater.inflate(R.layout.layout_custom_toast, null);

        TextView textView = layout.findViewById(R.id.text_message);
        textView.setText(text);

        toast.setView(layout);

        return toast;
    }

    /**
     * The two-argument overload as a MobilePakToast. The duration is taken for Toast.makeText's
     * shape only: these toasts are always shown for LENGTH_LONG.
     */
    public static MobilePakToast makeText(Context ctx, CharSequence text, int duration) {
        return (MobilePakToast) makeText(ctx, text);
    }

    public MobilePakToast(Context context) {
        super(context);
    }
}
