/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.controls.Facing;

/**
 * A picture the camera took: its JPEG bytes.
 */
public class PictureResult {

    private final byte[] data;
    private final Facing facing;

    PictureResult(byte[] data, Facing facing) {
        this.data = data;
        this.facing = facing;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    @NonNull
    public Facing getFacing() {
        return facing;
    }

    /**
     * Decodes the picture, scaled down (keeping its aspect) to fit maxWidth x maxHeight if it is
     * larger, and hands it to the callback on the main thread; null if it can't be decoded.
     */
    public void toBitmap(int maxWidth, int maxHeight, @NonNull BitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            callback.onBitmapReady(bitmap);
        });
    }
}
