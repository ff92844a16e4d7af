/*
 * Shows the camera preview and a gallery of the photos taken for the current route stop. show()
 * stores the stop's XREF, reloads that stop's OG_ files from internal storage into the
 * ImageAdapter, and reopens the camera. A capture goes from CameraView through onPictureTaken to
 * CameraProcessor.processBitmap, and the returned name goes back into the adapter. Flash, facing
 * and button state live in PhotoGalleryViewModel and reach the views through data binding. A
 * broadcast receiver, registered while the fragment is resumed or shown, reopens the preview on
 * the RESUME_VIEWPORT action.
 */
package com.belretix.mobile.features.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.size.Size;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentPhotoGalleryViewBinding;
import com.belretix.mobile.features.core.views.ViewFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoGalleryViewFragment extends ViewFragment
    implements View.OnClickListener, AdapterView.OnItemSelectedListener {
  private static final String LOG_TAG = "PhotoGalleryViewFragment";
  private final MobilePakDb dbHelper = MobilePakDb.getInstance();
  private CameraView cameraView;
  private AppCompatImageView imageView;
  private Gallery gallery;
  private ImageAdapter adapter;
  private XREF currentXREF;
  private boolean isReceiverRegistered;
  private PhotoGalleryViewModel viewModel;
  private CameraProcessor cameraProcessor;
  private BroadcastReceiver receiver;

  public static PhotoGalleryViewFragment newInstance() {
    return new PhotoGalleryViewFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created once here but registered only in registerReceiver, so onResume, onPause and
    // onHiddenChanged can switch it on and off.
    receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.belretix.mobile.RESUME_VIEWPORT")) {
          resumeViewport();
        }
      }
    };
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    cameraProcessor = new CameraProcessor(getContext());
    ViewModelProvider provider = new ViewModelProvider(this);
    viewModel = provider.get(PhotoGalleryViewModel.class);

    final FragmentPhotoGalleryViewBinding root =
        DataBindingUtil
            .inflate(inflater, R.layout.fragment_photo_gallery_view, container, false);

    root.setViewmodel(viewModel);
    root.setLifecycleOwner(getViewLifecycleOwner());

    // Initialize CameraView
    final CameraView cameraView = root.camera;
    // Tying CameraView to the view lifecycle lets the library open and close the camera along with
    // the view.
    cameraView.setLifecycleOwner(this.getViewLifecycleOwner());
    cameraView.addCameraListener(new CameraListener() {
      @Override
      public void onPictureTaken(@NonNull PictureResult result) {
        // Forwards to the fragment's private handler, which decodes and saves the capture.
        PhotoGalleryViewFragment.this.onPictureTaken(result);
      }
    });
    this.cameraView = cameraView;

    imageView = root.imageView;

    gallery = root.gallery;
    adapter = new ImageAdapter(requireContext());
    gallery.setAdapter(adapter);
    gallery.setOnItemSelectedListener(this);

    root.buttonTakePhoto.setOnClickListener(this);
    root.buttonSwitch.setOnClickListener(this);
    root.buttonFlash.setOnClickListener(this);
    root.buttonDelete.setOnClickListener(this);
    root.buttonStart.setOnClickListener(this);

    // hasFlash opens and releases the legacy camera here, before CameraView opens it; the results
    // set the flash and switch enabled flags.
    viewModel.flashEnabled.set(cameraProcessor.hasFlash());
    viewModel.switchEnabled.set(cameraProcessor.hasFrontCamera());
    viewModel.flashDrawable
        .set(getDrawable(R.drawable.ic_flash_auto));

    return root.getRoot();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (viewListener != null) {
      viewListener.onViewCreated(ViewType.PHOTOS);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    registerReceiver();
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver();
  }

  private void registerReceiver() {
    // Register Receiver
    if (!isReceiverRegistered) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.belretix.mobile.RESUME_VIEWPORT");
      ContextCompat
          .registerReceiver(requireContext(), receiver, intentFilter,
              ContextCompat.RECEIVER_NOT_EXPORTED);
      isReceiverRegistered = true;
    }
  }

  private void unregisterReceiver() {
    // Unregistering a receiver that is not registered throws IllegalArgumentException, so the flag
    // guards this call.
    if (isReceiverRegistered) {
      requireContext().unregisterReceiver(receiver);
      isReceiverRegistered = false;
    }
  }

  private void onPictureTaken(@NonNull PictureResult result) {
    final Size pictureSize = cameraProcessor.getPictureSize();
    // Decodes the capture to the preference-based size. The callback uses currentXREF as it stands
    // when decoding finishes, and it re-enables the capture button even when saving failed.
    result.toBitmap(pictureSize.getWidth(), pictureSize.getHeight(), bitmap -> {
      String fileName = cameraProcessor.processBitmap(currentXREF, bitmap, true);
      if (fileName != null) {
        addImage(fileName);
      }

      viewModel.takePictureEnabled.set(true);
    });
  }

  private boolean isValidFile(String file) {
    // Matches OG_ files of the current stop by prefix: XREF "A-12/3" matches OG_IMG_A123... and
    // OG_SIG_A123.... currentXREF must already be set, so show() has to run first.
    return file.startsWith("OG_SIG_" + currentXREF.toString().replaceAll("[^a-zA-Z0-9]", ""))
        || file.startsWith("OG_IMG_" + currentXREF.toString().replaceAll("[^a-zA-Z0-9]", ""));
  }

  private void addImage(String fileName) {
    if (fileName == null || !isValidFile(fileName)) {
      return;
    }

    adapter.addImage(fileName);
    adapter.notifyDataSetChanged();
    // Refreshes the large preview for whichever position the Gallery has selected after the
    // insert.
    onGalleryItemSelected(gallery.getSelectedItemPosition());
  }

  //Only the OG_ images of the current stop are added
  private void loadAllImages() {
    File[] files = new File(requireContext().getFilesDir().getPath()).listFiles();

    //Sort by ascending modified time
    Collections.sort(Arrays.asList(files), (o1, o2) -> {
      final long diff = o1.lastModified() - o2.lastModified();
      if (diff > 0) {
        return 1;
      } else if (diff == 0) {
        return 0;
      } else {
        return -1;
      }
    });

    // clear() leaves only the add entry, and each accepted file is then inserted before it in
    // sorted order.
    adapter.clear();
    for (File file : files) {
      addImage(file.getName());
    }

    adapter.notifyDataSetChanged();
  }

  private void toggleFlash() {
    // Cycles OFF to ON to AUTO to OFF from CameraView's current mode, and any other mode is left
    // as is. The new value reaches the camera through the bound flash field.
    switch (cameraView.getFlash()) {
      case OFF:
        viewModel.flash.set(Flash.ON);
        viewModel.flashDrawable
            .set(getDrawable(R.drawable.ic_flash_on));
        break;
      case AUTO:
        viewModel.flash.set(Flash.OFF);
        viewModel.flashDrawable
            .set(getDrawable(R.drawable.ic_flash_off));
        break;
      case ON:
        viewModel.flash.set(Flash.AUTO);
        viewModel.flashDrawable
            .set(getDrawable(R.drawable.ic_flash_auto));
        break;
    }
    viewModel.notifyChange();
  }

  private void toggleSwitch() {
    // Flips between BACK and FRONT through the bound facing field, which calls
    // CameraView.setFacing.
    switch (cameraView.getFacing()) {
      case BACK:
        viewModel.facing.set(Facing.FRONT);

        break;
      case FRONT:
        viewModel.facing.set(Facing.BACK);
        break;
    }
    viewModel.notifyChange();
  }

  private void deleteImage() {
    new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
        .setTitle(getString(R.string.titleConfirmDelete))
        .setMessage(getString(R.string.confirm_delete_image))
        .setPositiveButton(getString(R.string.yes), fragment -> {
          // Uses the entry selected when Yes is pressed. A name without .jpeg has the extension
          // appended to find the stored file, so OG_IMG_A123... is looked up as
          // OG_IMG_A123....jpeg.
          String fileName = adapter.getFilename(gallery.getSelectedItemPosition());
          File file;

          if (!fileName.endsWith(".jpeg")) {
            file = getActivity().getFileStreamPath(fileName + ".jpeg");
          } else {
            file = getActivity().getFileStreamPath(fileName);
          }

          file.delete();

          // The server delete and the adapter removal use the name as listed, without the appended
          // extension.
          MobilePakRequest request = PacketBuilder.deletePicture(getActivity(),
              dbHelper.getSession(requireContext()), currentXREF, fileName);
          MobilePakTools.submitNetworkRequest(getActivity().getContentResolver(), dbHelper,
              request);

          adapter.removeImage(fileName);
          adapter.notifyDataSetChanged();
          onGalleryItemSelected(gallery.getSelectedItemPosition());
        }).setNegativeButton(getString(R.string.no), null).build().show();
  }

  private void resumeViewport() {
    // Opens only when closed; clearing isStopped takes the UI out of its stopped state.
    if (!cameraView.isOpened()) {
      cameraView.open();
    }
    viewModel.isStopped.set(false);
  }

  @Override
  public void show(RouteStop stop) {
    // A null stop keeps the previous stop and its gallery unchanged.
    if (stop == null) {
      return;
    }

    currentXREF = stop.getXREF();
    loadAllImages();
    resumeViewport();
    // Asks for the end of the list, where the add placeholder sits, and clears isViewingPicture so
    // the live preview shows.
    gallery.setSelection(gallery.getCount());
    viewModel.isViewingPicture.set(false);
    viewModel.takePictureEnabled.set(true);
  }

  @Override
  public void refresh(List<RouteStop> routeStop) {
    loadAllImages();
    onGalleryItemSelected(gallery.getSelectedItemPosition());
  }

  @Override
  public void stop() {
    cameraView.close();
    viewModel.isStopped.set(true);
  }

  private void onGalleryItemSelected(int position) {
    // Ignores positions past the list. The last position is the add placeholder, so only earlier
    // positions count as viewing a picture and load their bitmap into imageView.
    if (position >= gallery.getCount()) {
      return;
    }

    viewModel.isViewingPicture.set(position != gallery.getCount() - 1);

    if (viewModel.isViewingPicture.get()) {
      Bitmap image = (Bitmap) adapter.getItem(position);
      imageView.setImageBitmap(image);
    }

    viewModel.notifyChange();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    onGalleryItemSelected(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Capture stays disabled until the toBitmap callback in onPictureTaken turns it back on, so a
    // second tap cannot start another capture in the meantime.
    if (id == R.id.button_take_photo) {
      viewModel.takePictureEnabled.set(false);
      cameraView.takePicture();
    } else if (id == R.id.button_flash) {
      toggleFlash();
    } else if (id == R.id.button_switch) {
      toggleSwitch();
    } else if (id == R.id.button_delete) {
      deleteImage();
    } else if (id == R.id.button_start) {
      resumeViewport();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Hiding or showing a fragment does not call onPause or onResume, so the receiver and camera
    // are switched here as well.
    if (!hidden) {
      registerReceiver();
      cameraView.open();
    } else {
      unregisterReceiver();
      cameraView.close();
    }
  }

  private @Nullable Drawable getDrawable(int resid) {
    // Returns null while the fragment is detached, where requireContext would throw.
    return getContext() != null ? ContextCompat.getDrawable(requireContext(), resid) : null;
  }
}
