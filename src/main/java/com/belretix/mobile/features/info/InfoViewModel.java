/*
 * Holds the observable state that InfoViewFragment fills from a route stop and the info layout
 * reads through data binding. The fragment sets the plain fields, then calls notifyChange so bound
 * views refresh. Two binding adapters put spannable notes and end-icon visibility onto Material
 * text inputs, and two bindable getters turn visibility flags into View constants.
 */
package com.belretix.mobile.features.info;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belretix.mobile.utils.ObservableViewModel;

/**
 * Used for implementing the {@link InfoViewFragment}
 */
public class InfoViewModel extends ObservableViewModel {
    public final ObservableBoolean loaded = new ObservableBoolean(false);
    /**
     * Set by the fragment to "No Notes" when cleared and to "Notes" once any note, hot note or
     * priority is built.
     */
    public final ObservableField<String> notesHint = new ObservableField<>("");
    public final ObservableBoolean serialFieldVisibility = new ObservableBoolean(false);
    public final ObservableField<Drawable> serialEditDrawable = new ObservableField<>();
    public final ObservableBoolean serialEditShown = new ObservableBoolean(false);
    public final ObservableBoolean sequenceEditShown = new ObservableBoolean(false);
    public final ObservableBoolean completionLayoutVisibility = new ObservableBoolean(false);
    /**
     * Mode 1 replaces this default with the completed or skipped string, depending on whether the
     * service code is a completion code.
     */
    public final ObservableField<String> completeHint = new ObservableField<>("Completed");
    public final ObservableInt quantity = new ObservableInt(0);
    public final ObservableBoolean workOrder = new ObservableBoolean(false);
    public final ObservableField<String> schedule = new ObservableField<>("");
    public final ObservableField<String> description = new ObservableField<>("");
    /**
     * Holds one serial, the first of several followed by ", ...", or the work order service text.
     */
    public final ObservableField<String> serial = new ObservableField<>("");
    public final ObservableField<String> account = new ObservableField<>("");
    public final ObservableInt sequence = new ObservableInt(0);
    public final ObservableField<String> serviceName = new ObservableField<>("");
    public final ObservableField<String> address = new ObservableField<>("");
    public final ObservableField<String> workOrderPriority = new ObservableField<>("");
    public final ObservableField<String> workOrderUser1 = new ObservableField<>("");
    public final ObservableField<String> workOrderUser2 = new ObservableField<>("");
    public final ObservableField<String> workOrderUser1Description = new ObservableField<>("User 1");
    public final ObservableField<String> workOrderUser2Description = new ObservableField<>("User 2");
    /**
     * Null means no notes; otherwise the bulleted, colored text built by the fragment.
     */
    public final ObservableField<SpannableStringBuilder> notes = new ObservableField<>();
    public final ObservableField<String> complete = new ObservableField<>("");

    @BindingAdapter("coloredText")
    public static void setColoredText(TextInputEditText editText,
                                      SpannableStringBuilder value) {
        // Null becomes empty text, so clearing the notes empties the field instead of leaving the
        // previous text shown.
        if (value == null) {
            editText.setText("");
        } else {
            editText.setText(value);
        }
    }

    @BindingAdapter("endIconShow")
    public static void setEndIconShow(TextInputLayout view, boolean value) {
        view.setEndIconVisible(value);
    }

    @Bindable
    public int getSerialFieldVisibility() {
        // True gives VISIBLE and false gives GONE, so a hidden serial field takes no layout space.
        return serialFieldVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getCompletionLayoutVisibility() {
        return completionLayoutVisibility.get() ? View.VISIBLE : View.GONE;
    }
}
