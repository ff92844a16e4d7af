/*
 * Runs a camera capture dialog: a live preview with take, flash and switch-facing buttons, then a
 * review state showing the captured bitmap with Next and Retake. onPictureTaken decodes the
 * picture to CameraProcessor's size, switches to review and closes the camera. Retake restores the
 * capture controls and reopens the camera. Next passes xref and the bitmap to
 * CameraProcessor.processBitmap and returns the resulting filename to the listener before closing.
 * Every dismissal sends a resume-viewport broadcast.
 */
package com.belretix.mobile.features.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.size.Size;
import com.belretix.mobile.R;
import com.belretix.mobile.features.photos.CameraProcessor;
import com.belretix.values.XREF;

public class PhotoDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The last captured bitmap, set in the toBitmap callback and read when Next is pressed.
     */
    private Bitmap image;
    private Button nextButton, retakeButton, takePhotoButton;
    private Button switchFacingButton, flashButton;
    private ImageView imageView;
    private CameraView cameraView;
    /**
     * Passed to processBitmap; null when the fragment is built through the no-arg constructor.
     */
    private final XREF xref;
    private CameraProcessor cameraProcessor;

    // Required by the framework
    public PhotoDialogFragment() {
        xref = null;
    }

    @NonNull
    public static PhotoDialogFragment newInstance(XREF xref) {
        return new PhotoDialogFragment(xref);
    }

    private void dismiss(String result) {
        final Bundle data = new Bundle();
        data.putString("photoFilename", result);
        // The filename goes under "photoFilename", with the result tagged "dialogPhoto", before
        // the dialog closes.
        listener.onDialogResult("dialogPhoto", data);
        dismiss();
    }

    public PhotoDialogFragment(XREF xref) {
        this.xref = xref;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_photo, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setTitle(getString(R.string.photoRequired));
        setCancellableOnTouchOutside(true);

        cameraProcessor = new CameraProcessor(requireContext());

        nextButton = view.findViewById(R.id.button_next);
        retakeButton = view.findViewById(R.id.button_retake);
        takePhotoButton = view.findViewById(R.id.button_take_photo);
        switchFacingButton = view.findViewById(R.id.button_switch);
        flashButton = view.findViewById(R.id.button_flash);
        cameraView = view.findViewById(R.id.camera);
        imageView = view.findViewById(R.id.image_view);

        nextButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        switchFacingButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        setUpCamera();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Sent on every dismissal, whether by Next or by a tap outside, and before super.onDismiss
        // runs.
        requireContext().sendBroadcast(new Intent("com.belretix.mobile.RESUME_VIEWPORT"));
        super.onDismiss(dialog);
    }

    private void setUpCamera() {
        // The flash button is hidden when there is no flash; otherwise its icon matches the
        // camera's current flash mode.
        if (!cameraProcessor.hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            switch (cameraView.getFlash()) {
                case AUTO:
                    ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_auto));
                    break;
                case OFF:
                    ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_off));
                    break;
                case ON:
                    ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_on));
                    break;
            }
        }

        if (!cameraProcessor.hasFrontCamera()) {
            switchFacingButton.setVisibility(View.GONE);
        }

        // Ties opening and closing the camera to the fragment's view lifecycle.
        cameraView.setLifecycleOwner(getViewLifecycleOwner());
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // Forwards to the outer method, which shares the same name.
                PhotoDialogFragment.this.onPictureTaken(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_next) {
            // Next is visible only in the review state, after image has been set.
            dismiss(cameraProcessor.processBitmap(xref, image, true));
        } else if (id == R.id.button_retake) {
            takePhotoButton.setVisibility(View.VISIBLE);
            flashButton.setVisibility(cameraProcessor.hasFlash() ? View.VISIBLE : View.GONE);
            switchFacingButton.setVisibility(cameraProcessor.hasFrontCamera() ? View.VISIBLE : View.GONE);
            nextButton.setVisibility(View.GONE);
            retakeButton.setVisibility(View.GONE);
            cameraView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Reopens the camera that onPictureTaken closed.
            cameraView.open();
        } else if (id == R.id.button_take_photo) {
            // Disabled so a second capture cannot start before the bitmap callback re-enables it.
            takePhotoButton.setEnabled(false);
            cameraView.takePicture();
        } else if (id == R.id.button_switch) {
            toggleSwitch();
        } else if (id == R.id.button_flash) {
            toggleFlash();
        }
    }

    private void toggleFlash() {
        // Cycles the flash mode AUTO to OFF to ON and back to AUTO, updating the icon each time.
        // For example, pressing it from OFF sets ON and shows the flash-on icon.
        switch (cameraView.getFlash()) {
            case AUTO:
                cameraView.setFlash(Flash.OFF);
                ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_off));
                break;
            case OFF:
                cameraView.setFlash(Flash.ON);
                ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_on));
                break;
            case ON:
                cameraView.setFlash(Flash.AUTO);
                ((MaterialButton) flashButton).setIcon(getDrawable(R.drawable.ic_flash_auto));
                break;
        }
    }

    private void toggleSwitch() {
        switch (cameraView.getFacing()) {
            case FRONT:
                cameraView.setFacing(Facing.BACK);
                break;
            case BACK:
                cameraView.setFacing(Facing.FRONT);
                break;
        }
    }

    private void onPictureTaken(@NonNull PictureResult result) {
        final Size size = cameraProcessor.getPictureSize();
        // Decoding runs asynchronously. All state switches happen inside the callback, once the
        // bitmap exists.
        result.toBitmap(size.getWidth(), size.getHeight(), image -> {
            this.image = image;
            imageView.setImageBitmap(image);
            takePhotoButton.setEnabled(true);
            takePhotoButton.setVisibility(View.GONE);
            switchFacingButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            retakeButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the preview's layout space while the captured image
            // is shown.
            cameraView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            cameraView.close();
        });
    }

    private Drawable getDrawable(int id) {
        // Returns null once the fragment is detached, where requireContext would throw.
        if (getContext() == null) {
            return null;
        }

        return ContextCompat.getDrawable(requireContext(), id);
    }
}
