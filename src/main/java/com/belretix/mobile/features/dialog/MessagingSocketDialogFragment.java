/*
 * Dialog for text chat with a dispatcher. A CursorLoader reads the messages content URI, and
 * MessageAdapter draws each row on the left or right according to its type. The send button posts
 * new text through the shared SocketClient and records it locally. Sending needs a messaging user
 * known to the socket client, whose name also appears in the title. The input is hidden unless the
 * allow_outgoing_messages preference is on. onViewCreated must run before onClick or sendMessage,
 * because it sets the socket client, Gson and the edit field they use.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.TextMessage;
import com.belretix.mobile.data.socket.Message;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.socket.SocketClient;

public class MessagingSocketDialogFragment extends BaseDialogFragment implements View.OnClickListener,
                                                                                 LoaderManager.LoaderCallbacks<Cursor>
{
    protected MobilePakDb dbHelper = MobilePakDb.getInstance();
    private MessageAdapter listAdapter;
    private EditText messageEdit;
    private SocketClient socketClient;
    private Gson gson;

    public static MessagingSocketDialogFragment newInstance() {

        return new MessagingSocketDialogFragment();
    }

    @Override
    public int getTheme() {

        return R.style.Theme_Dialog_Small;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_messaging, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        this.setTitle(R.string.titleMessaging);
        this.socketClient = SocketClient.getInstance();
        this.gson = new Gson();

        // The title names the user only when one is already known; otherwise the plain messaging
        // title set above stays.
        if (this.socketClient.getMessagingUser() != null && !this.socketClient.getMessagingUser().isEmpty()) {

            this.setTitle(this.getString(R.string.titleMessagingConnected, this.socketClient.getMessagingUser()));
        }

        this.messageEdit = view.findViewById(R.id.edit_message);

        view.findViewById(R.id.button_send).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        final ListView messageList = view.findViewById(R.id.list_messages);

        this.listAdapter = new MessageAdapter(this.requireContext());

        messageList.setAdapter(this.listAdapter);

        // A missing preference counts as false, so outgoing messaging is hidden by default. The
        // views are made INVISIBLE rather than GONE, so they keep their space in the layout.
        if (!PreferenceManager.getDefaultSharedPreferences(this.requireContext()).getBoolean("allow_outgoing_messages", false)) {

            this.messageEdit.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.button_send).setVisibility(View.INVISIBLE);
        }

        // onCreateLoader ignores the id and queries all message rows with no selection or sort
        // order.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_send:

                // Empty input does nothing. Without a messaging user, only the toast appears and
                // nothing is sent or stored.
                if (!TextUtils.isEmpty(this.messageEdit.getText())) {

                    if (this.socketClient.getMessagingUser() == null || this.socketClient.getMessagingUser().equals("")) {

                        final Toast toast = Toast.makeText(this.requireContext(), "A dispatcher must send you a message first to use this feature!",
                                                           Toast.LENGTH_SHORT
                        );
                        toast.show();

                        return;
                    }
                    final String message = this.messageEdit.getText().toString();

                    // The text is sent first and then stored as a record flagged true, with the
                    // next packet from PacketBuilder. The stored copy keeps the original
                    // characters, because only the sent copy is cleaned in sendMessage.
                    this.sendMessage(message);
                    this.dbHelper.addMessageRecord(this.requireContext().getContentResolver(), true, message,
                                                   PacketBuilder.getNextPacket(this.requireContext())
                    );

                    this.messageEdit.setText("");
                }
                break;

            case R.id.button_cancel:

                this.dismiss();
                break;
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(this.requireContext(), MobilePak.Messages.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // onLoaderReset swaps in null so the adapter lets go of the old cursor.
        this.listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        this.listAdapter.swapCursor(null);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void sendMessage(String messageText) {

        // The stored customerKey must have at least two characters, or substring throws; for
        // example "AB1234" becomes "ab". Pipes and both kinds of quote are replaced by spaces, so
        // a|b is sent as a b.
        final String customerKey = this.dbHelper.getPreference(this.requireContext().getContentResolver(), "customerKey", "").substring(0, 2)
                                                .toLowerCase();
        final String message = messageText.replace("|", " ").replace("'", " ").replace("\"", " ");
        final Message m = new Message(customerKey, String.valueOf(PacketBuilder.getDeviceID(this.requireContext())),
                                      this.socketClient.getMessagingUser(), message
        );

        // The Message carries the shortened key, this device's id as text, the current messaging
        // user and the cleaned text, and is sent as JSON on the app/chat topic.
        this.socketClient.send("app/chat", this.gson.toJson(m));
    }

    private class MessageAdapter extends CursorAdapter {

        MessageAdapter(final Context context) {

            // Starts with no cursor; rows appear once onLoadFinished swaps one in.
            super(context, null, Integer.MIN_VALUE);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

            return getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {

            final TextMessage message = new TextMessage(cursor);
            final TextView dirView;
            final TextView hideView;

            // Type 0 rows use the left text view and every other type uses the right one. The
            // unused side is set GONE each time, because a recycled row may still show it from an
            // earlier message.
            if (message.getType() == 0) {

                dirView = view.findViewById(R.id.text_left);
                hideView = view.findViewById(R.id.text_right);
            } else {

                dirView = view.findViewById(R.id.text_right);
                hideView = view.findViewById(R.id.text_left);
            }

            dirView.setText(message.getText());
            dirView.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.GONE);
        }
    }
}
