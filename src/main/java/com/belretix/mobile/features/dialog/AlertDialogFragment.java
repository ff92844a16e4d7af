/*
 * A message dialog whose title, text, buttons and click callbacks are fixed at construction by
 * AlertBuilder and held in final fields. The builder's FragmentManager is kept so show() can add
 * the alert itself under the tag dialogAlert; it allows state loss and does nothing if the manager
 * is missing or destroyed. The positive button always dismisses after its optional callback. The
 * negative button is hidden when it has no text, and it dismisses only when the builder asked for
 * that. An instance made through the public no-argument constructor has a null title and dismisses
 * itself in onCreate.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belretix.mobile.R;

public class AlertDialogFragment extends BaseDialogFragment {
    /**
     * Manager the alert adds itself to in show(); null in an instance made without the builder.
     */
    private final FragmentManager fragmentManager;
    private final String title;
    private final String message;
    private final String positiveButtonText;
    private final OnClickListener positiveButtonClickListener;
    private final String negativeButtonText;
    private final OnClickListener negativeButtonClickListener;
    /**
     * Whether the negative button dismisses the alert after its callback.
     */
    private final boolean dismissOnNegative;

    /**
     * Every setting is null or false here; onCreate detects such an instance by its null title.
     */
    public AlertDialogFragment(){
        this.fragmentManager = null;
        this.title = null;
        this.message = null;
        this.positiveButtonText = null;
        this.positiveButtonClickListener = null;
        this.negativeButtonText = null;
        this.negativeButtonClickListener = null;
        this.dismissOnNegative = false;
    }

    /**
     * Copies the builder's values, so later changes to the builder don't affect this alert.
     */
    private AlertDialogFragment(AlertBuilder builder){
        this.fragmentManager = builder.fragmentManager;
        this.title = builder.title;
        this.message = builder.message;
        this.positiveButtonText = builder.positiveButtonText;
        this.positiveButtonClickListener = builder.positiveButtonClickListener;
        this.negativeButtonText = builder.negativeButtonText;
        this.negativeButtonClickListener = builder.negativeButtonClickListener;
        this.dismissOnNegative = builder.dismissOnNegative;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system makes anew on recreation has none of the builder's settings or
        // listeners, so it is dismissed: the alert is lost, as show() allows for.
        if (title == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An empty title hides the title area; the feature must be requested before the dialog
        // receives its content view.
        if (title.isEmpty()){
            requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_alert, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setCancellableOnTouchOutside(false);
        // An empty title hides the title area instead of showing a blank one (handled in
        // onCreateView); title must not be null here.
        if (!title.isEmpty()){
            setTitle(title);
        }

        TextView messageText = view.findViewById(R.id.text_message);
        Button positiveButton = view.findViewById(R.id.button_positive);
        Button negativeButton = view.findViewById(R.id.button_negative);

        messageText.setText(message);
        positiveButton.setText(positiveButtonText);
        // Without a callback the button only dismisses; with one, the callback runs first and
        // receives this fragment.
        positiveButton.setOnClickListener(positiveButtonClickListener == null ?
                (btn) -> dismiss() :
                (btn) -> {
                    positiveButtonClickListener.onClick(this);
                    dismiss();
                });

        // A null negative text, the builder's default, hides the negative button entirely.
        if(negativeButtonText == null)
            negativeButton.setVisibility(View.GONE);
        else{
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(negativeButtonClickListener == null ?
                    (btn) -> {
                        if(dismissOnNegative) dismiss();
                    } :
                    (btn) -> {
                        negativeButtonClickListener.onClick(this);
                        if(dismissOnNegative) dismiss();
                    });
        }
    }

    /**
     * Returns the value copied from the builder; the getters below do the same, and all are null
     * in an instance made without the builder.
     */
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public OnClickListener getPositiveButtonClickListener() {
        return positiveButtonClickListener;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public OnClickListener getNegativeButtonClickListener() {
        return negativeButtonClickListener;
    }

    /**
     * The commit allows state loss, so showing after the host has saved its state doesn't throw,
     * but the alert may then not survive recreation.
     */
    public void show(){
        if (fragmentManager != null && !fragmentManager.isDestroyed())
            fragmentManager.beginTransaction()
                    .add(this, "dialogAlert")
                    .commitAllowingStateLoss();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Saved view state is ignored
        super.onViewStateRestored(null);
    }

    /**
     * Button callback that receives the alert, so it can read its settings or dismiss it.
     */
    public interface OnClickListener{
        void onClick(AlertDialogFragment fragment);
    }

    /**
     * Collects settings through chained setters; build() creates the fragment, and calling show()
     * on that fragment displays it.
     */
    public static class AlertBuilder{
        private final FragmentManager fragmentManager;
        private String title;
        private String message;
        private String positiveButtonText;
        private OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        private boolean dismissOnNegative;

        /**
         * Leaves the manager and title null, so show() on an alert built from here does nothing.
         */
        public AlertBuilder(){
            this.fragmentManager = null;
        }

        /**
         * Defaults to an empty title, which hides the title area, and OK as the positive text; the
         * message and negative button stay null.
         */
        public AlertBuilder(FragmentManager fragmentManager){
            this.fragmentManager = fragmentManager;
            this.title = "";
            this.positiveButtonText = "OK";
        }

        public AlertBuilder setTitle(String title){
            this.title = title;

            return this;
        }

        public AlertBuilder setMessage(String message){
            this.message = message;

            return this;
        }

        /**
         * A null listener makes the positive button only dismiss.
         */
        public AlertBuilder setPositiveButton(String buttonText, OnClickListener listener){
            this.positiveButtonText = buttonText;
            this.positiveButtonClickListener = listener;

            return this;
        }

        /**
         * This form always dismisses on a negative press.
         */
        public AlertBuilder setNegativeButton(String buttonText, OnClickListener listener){
            this.dismissOnNegative = true;
            this.negativeButtonText = buttonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        /**
         * With dismissOnClick false, the alert stays open after a negative press and closing is
         * left to the listener.
         */
        public AlertBuilder setNegativeButton(String buttonText, boolean dismissOnClick, OnClickListener listener){
            this.dismissOnNegative = dismissOnClick;
            this.negativeButtonText = buttonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        /**
         * Each call makes a new fragment from the builder's current settings.
         */
        public AlertDialogFragment build(){
            return new AlertDialogFragment(this);
        }
    }
}
