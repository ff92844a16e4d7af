/*
 * Shows the message history from the Messages content URI in a list fed by a CursorLoader, and
 * lets the user send a message when the "allow_outgoing_messages" preference is on. Sending strips
 * three delimiter characters, builds an upload packet with the current session and submits it. The
 * sequence number it returns is stored with the typed text as a local message record. The adapter
 * places each message left or right by its type.
 */
package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.TextMessage;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;

public class MessagingDialogFragment extends BaseDialogFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    protected MobilePakDb dbHelper;
    private MessageAdapter listAdapter;
    private EditText messageEdit;

    public MessagingDialogFragment() {

        dbHelper = MobilePakDb.getInstance();
    }

    public static MessagingDialogFragment newInstance() {

        return new MessagingDialogFragment();
    }

    /*
        Override Methods
    */

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.button_send) {

            if (!TextUtils.isEmpty(messageEdit.getText())) {

                String message = messageEdit.getText().toString();
                // The stored record keeps the text as typed; the character replacements in
                // sendMessage apply only to the sent copy.
                int sequence = sendMessage(message);
                dbHelper.addMessageRecord(requireContext().getContentResolver(), true, message, sequence);
                // The field is cleared only after a non-empty message is sent and recorded; an
                // empty field does nothing.
                messageEdit.setText("");
            }
        } else if (id == R.id.button_cancel) {

            dismiss();
        }
    }

    /*
        Public Methods
    */

    @Override
    public int getTheme() {

        return R.style.Theme_Dialog_Small;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_messaging, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setTitle(R.string.titleMessaging);

        messageEdit = view.findViewById(R.id.edit_message);
        view.findViewById(R.id.button_send).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        ListView messagesList = view.findViewById(R.id.list_messages);
        listAdapter = new MessageAdapter(requireContext());
        messagesList.setAdapter(listAdapter);

        // The preference defaults to false, so sending is hidden unless it is turned on. INVISIBLE
        // keeps the space of the hidden views in the layout.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("allow_outgoing_messages", false)) {

            messageEdit.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.button_send).setVisibility(View.INVISIBLE);
        }

        // Loader 0 feeds the list. onLoadFinished swaps each new cursor in, and onLoaderReset
        // swaps in null so the adapter stops using a cursor the loader is about to release.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(requireContext(), MobilePak.Messages.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        listAdapter.swapCursor(null);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /*
        Private Methods
    */

    private int sendMessage(String message) {

        // Pipes, single quotes and double quotes each become a space, so "a|b's" is sent as "a b
        // s".
        message = message.replace("|", " ");
        message = message.replace("'", " ");
        message = message.replace("\"", " ");

        return MobilePakTools.submitNetworkRequest(requireContext().getContentResolver(), dbHelper,
                PacketBuilder.createMessageUp(requireContext(), dbHelper.getSession(requireContext()), message));
    }

    /*
       Lists and Adapters
    */

    private class MessageAdapter extends CursorAdapter {

        MessageAdapter(Context context) {

            // The adapter starts without a cursor; rows appear once the loader delivers one.
            super(context, null, Integer.MIN_VALUE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextMessage msg = new TextMessage(cursor);

            TextView text1, text2;
            // Type 0 goes in the left text view and any other type in the right one. The unused
            // view is hidden on every bind because row views are reused.
            if (msg.getType() == 0) {

                text1 = view.findViewById(R.id.text_left);
                text2 = view.findViewById(R.id.text_right);
            } else {

                text1 = view.findViewById(R.id.text_right);
                text2 = view.findViewById(R.id.text_left);
            }

            text1.setText(msg.getText());
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.GONE);
        }
    }
}
