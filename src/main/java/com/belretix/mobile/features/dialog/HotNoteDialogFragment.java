/*
 * Shows hot notes as bulleted lines and colours red any note containing "**". The notes and a
 * gateway flag arrive in the arguments. When the flag is set, a five-second CountDownTimer shows
 * the remaining seconds on the OK button and then closes the dialog on its own. onDestroy cancels
 * the timer so it cannot fire after the fragment is destroyed. OK can close the dialog at any
 * time.
 */
package com.belretix.mobile.features.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belretix.mobile.R;

import java.util.ArrayList;

public class HotNoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created only in gateway mode, so it stays null otherwise.
     */
    private CountDownTimer timer;

    public static HotNoteDialogFragment newInstance(ArrayList<String> hotNotes,
                                                    boolean gatewayIsUsingHotnote) {
        HotNoteDialogFragment fragment = new HotNoteDialogFragment();

        Bundle args = new Bundle();
        args.putStringArrayList("hotNote", hotNotes);
        args.putBoolean("hotNoteUsingGateway", gatewayIsUsingHotnote);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_hot_note, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setTitle(R.string.hotNote);

        if (getArguments() != null) {

            ArrayList<String> hotNotes = getArguments().getStringArrayList("hotNote");

            TextView hotNotesView = view.findViewById(R.id.text_hot_notes);
            hotNotesView.setText(getHotNotes(hotNotes));

            Button okButton = view.findViewById(R.id.button_ok);

            if (getArguments().getBoolean("hotNoteUsingGateway")) {
                final int duration = 5;
                timer = new CountDownTimer(duration * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Adding 1000 before the integer division rounds up. A tick with 4,998 ms
                        // left shows 5, and one with 998 ms left shows 1, so the label never reads
                        // 0.
                        okButton.setText("OK (" + ((millisUntilFinished + 1000) / 1000) + ")");
                    }

                    @Override
                    public void onFinish() {
                        // The timer can finish after the state has been saved, and a plain dismiss
                        // at that point throws IllegalStateException.
                        dismissAllowingStateLoss();
                    }
                }.start();
            }
        }

        view.findViewById(R.id.button_ok).setOnClickListener(this);
    }

    /**
     * Gets the hot notes and stylize it with bullets and colors.
     *
     * @param hotNotesList the list of hot notes to be added on the CharSequence.
     * @return The CharSequence that contains the notes with bullets and colors.
     */
    private SpannableStringBuilder getHotNotes(ArrayList<String> hotNotesList) {
        // A null or empty list gives empty text.
        if (hotNotesList == null || hotNotesList.size() == 0) {
            return new SpannableStringBuilder("");
        }

        final int bulletGapWidth = 16;
        SpannableStringBuilder hotNotes = new SpannableStringBuilder();

        // The parcel is written in the order BulletSpan's Parcel constructor reads it: gap width,
        // a flag to use the colour, the colour, then the radius. Its position is rewound so
        // reading starts at the beginning.
        Parcel p = Parcel.obtain();

        p.writeInt(bulletGapWidth);

        // use the color below for the bullet
        p.writeInt(1);
        // color
        p.writeInt(this.getResources().getColor(R.color.soft_white));
        // bullet radius
        p.writeInt(3);
        p.setDataPosition(0);

        // startIndex is where the next note begins, counting the newline placed between notes. For
        // the notes "ab" and "**c", the first spans 0–2, the newline sits at 2, and the second
        // spans 3–6 and is coloured red.
        int startIndex = 0;

        for (int i = 0; i < hotNotesList.size(); i++) {
            hotNotes.append(hotNotesList.get(i));

            int endIndex = startIndex + hotNotesList.get(i).length();

            startIndex += hotNotesList.get(i).length();
            startIndex += 1;

            if (hotNotesList.get(i).toLowerCase().contains("**")) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                hotNotes.setSpan(colorSpan, endIndex - hotNotesList.get(i).length(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Rewound before each span so every bullet reads the same four values from the start.
            p.setDataPosition(0);

            BulletSpan bulletSpan = new BulletSpan(p);

            hotNotes.setSpan(bulletSpan, endIndex - hotNotesList.get(i).length(), endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // No newline follows the last note. The extra increment of startIndex after it is
            // never used.
            if (i < hotNotesList.size() - 1) {
                hotNotes.append("\n");
            }
        }
        // Called after the loop, when every span has already read its values from the parcel.
        p.recycle();
        return hotNotes;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }
}
