/*
 * Asks a gateway component for media through app broadcasts, shows the returned cache files as a
 * selectable grid and returns the chosen filenames. onViewCreated registers a non-exported
 * receiver for the retrieved and aborted actions, then sends the request. A retrieved list goes to
 * showPhotos, which decodes each file into a Photo and installs a new adapter. Tapping a cell
 * toggles its selection, redraws the grid and updates the count in the title. Next returns the
 * selected names; Cancel broadcasts a cancel and closes. An abort in the media-request state
 * offers a retry, and onDestroy unregisters the receiver.
 */
package com.belretix.mobile.features.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belretix.mobile.R;
import com.belretix.mobile.features.gateway.state.StateType;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelectionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private GridView photosGridView;
    private Button nextButton;
    /**
     * Null until the first retrieval. The grid click handlers and Next rely on it, and showPhotos
     * is the only place that makes Next visible.
     */
    private PhotoAdapter photoAdapter;
    private ContentLoadingProgressBar progressBar;

    public static PhotoSelectionDialogFragment newInstance() {
        return new PhotoSelectionDialogFragment();
    }

    private void dismiss(ArrayList<String> result) {
        final Bundle data = new Bundle();
        data.putStringArrayList("photoSelectionResult", result);
        listener.onDialogResult("dialogPhotoSelection", data);
        dismiss();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_photo_selection, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setCancellableOnTouchOutside(false);
        setTitle(getString(R.string.titlePhotoSelection));

        photosGridView = view.findViewById(R.id.grid_view_photos);
        nextButton = view.findViewById(R.id.button_next);
        progressBar = view.findViewById(R.id.progress_bar);

        nextButton.setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        photosGridView.setOnItemClickListener((parent, view1, position, id) -> {
            ((Photo) parent.getAdapter().getItem(position)).toggleSelected();
            photoAdapter.notifyDataSetChanged();
            updateSelectedCount();
        });

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.belretix.mobile.GATEWAY_MEDIA_RETRIEVED");
        filter.addAction("com.belretix.mobile.GATEWAY_ABORTED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(requireContext(), broadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The request goes out only after the receiver is registered, so the reply can be
        // received.
        requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_REQUEST_MEDIA"));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_next) {
            dismiss(getSelectedPhotos());
        } else if (id == R.id.button_cancel) {
            // Tells the gateway to stop, then closes without sending a result.
            requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_MEDIA_CANCEL"));
            dismiss();
        }
    }

    private void showPhotos(ArrayList<String> files) {
        progressBar.hide();
        nextButton.setVisibility(View.VISIBLE);

        // a leading entry whose name contains "c1" is not a photo
        if (files.size() > 0 && files.get(0).toLowerCase().contains("c1")) {
            files.remove(0);
        }

        final Photo[] photos = new Photo[files.size()];
        for (int i = 0; i < files.size(); i++) {
            // Each name is resolved in the app cache directory. BitmapFactory.decodeFile returns
            // null for a file it cannot decode, and that cell then shows no image.
            final Bitmap bitmap = BitmapFactory.decodeFile(new File(requireContext().getCacheDir(), files.get(i)).getAbsolutePath());
            photos[i] = new Photo(files.get(i), bitmap);
        }

        // A fresh adapter on each retrieval discards any earlier selection.
        photoAdapter = new PhotoAdapter(photos);
        photosGridView.setAdapter(photoAdapter);
    }

    private void updateSelectedCount() {
        int selected = 0;
        for (Photo photo : photoAdapter.getItems()) {
            if (photo.isSelected()) {
                selected++;
            }
        }
        // The title switches to the count form after the first tap, for example showing 2 once two
        // photos are toggled on.
        setTitle(getString(R.string.titlePhotoSelectionCount, selected));
    }

    private ArrayList<String> getSelectedPhotos() {
        final ArrayList<String> photos = new ArrayList<>();
        for (Photo photo : photoAdapter.getItems()) {
            if (photo.isSelected()) {
                // Names are returned in grid order.
                photos.add(photo.getFilename());
            }
        }
        return photos;
    }

    private void retry() {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.gateway_error_title))
                .setMessage(getString(R.string.gateway_error))
                .setPositiveButton(getString(R.string.tryAgain), (dialog, which) -> requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_REQUEST_MEDIA")))
                .setNegativeButton(getString(R.string.btnCancel), (dialog, which) -> dismiss())
                .create().show();
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) { return; }

            switch (intent.getAction()) {
                case "com.belretix.mobile.GATEWAY_MEDIA_RETRIEVED":
                    // The file list sits in a nested bundle under "data", inside the extra also
                    // named "data".
                    final Bundle data = intent.getBundleExtra("data");
                    final ArrayList<String> medias = data.getStringArrayList("data");
                    if (medias != null) {
                        showPhotos(medias);
                    }
                    break;
                case "com.belretix.mobile.GATEWAY_ABORTED":
                    final String state = intent.getStringExtra("data");
                    // Only aborts whose state string matches MEDIA_REQUEST prompt a retry; other
                    // states are ignored.
                    if (state != null && state.equals(StateType.MEDIA_REQUEST.toString())) {
                        retry();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onViewCreated.
        requireContext().unregisterReceiver(broadcastReceiver);
    }

    private class Photo {
        private final String filename;
        private final Bitmap bitmap;
        /**
         * Starts unselected; only toggleSelected changes it.
         */
        private boolean selected;

        public Photo(String filename, Bitmap bitmap) {
            this.filename = filename;
            this.bitmap = bitmap;
        }

        public String getFilename() {
            return filename;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void toggleSelected() {
            selected = !selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        private final Photo[] photos;

        private PhotoAdapter(Photo[] photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.length;
        }

        public Photo[] getItems() {
            return photos;
        }

        @Override
        public Object getItem(int position) {
            return photos[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Photo photo = photos[position];
            if (convertView == null) {
                // Inflated with no parent, and reused when the grid passes back a recycled view.
                convertView = LayoutInflater.from(requireContext()).inflate(R.layout.item_photo, null);
            }

            final ImageView photoImageView = convertView.findViewById(R.id.image_photo);
            photoImageView.setImageBitmap(photo.getBitmap());

            if (photo.isSelected()) {
                // Alpha 80 of 255, about 31% opacity, dims selected photos; unselected ones are
                // fully opaque.
                photoImageView.setImageAlpha(80);
            } else {
                photoImageView.setImageAlpha(255);
            }
            return convertView;
        }
    }
}
