/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/** Receives a decoded picture, or null if it could not be decoded. */
public interface BitmapCallback {

    void onBitmapReady(@Nullable Bitmap bitmap);
}
