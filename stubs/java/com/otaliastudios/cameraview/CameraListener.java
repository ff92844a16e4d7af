/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview;

import androidx.annotation.NonNull;

/** Hears of the view's camera events; every method does nothing unless overridden. */
public abstract class CameraListener {

    /** A picture was taken: called on the main thread. */
    public void onPictureTaken(@NonNull PictureResult result) {
    }
}
