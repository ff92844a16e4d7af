/* Stand-in for CameraView (com.otaliastudios:cameraview), which can't run here (it needs Play services' Tasks library and an OpenGL preview): only the members Mobile-Pak calls. */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera view over the device's camera (android.hardware.Camera), with no preview drawn: open()
 * connects to the camera of the chosen facing, close() releases it, and takePicture() has the open
 * camera take a JPEG picture, which the listeners get on the main thread. A camera that can't be
 * opened (in use, or none) leaves the view closed, and a picture asked for then is not taken.
 * Bound to a lifecycle, the view opens on resume and closes on pause, as the real one does.
 */
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private Camera camera;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private LifecycleOwner lifecycleOwner;
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            open();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            close();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            destroy();
        }
    };

    public CameraView(@NonNull Context context) {
        super(context);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens and closes the camera with the owner's resume and pause, from now on. */
    public void setLifecycleOwner(@Nullable LifecycleOwner owner) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void addCameraListener(@NonNull CameraListener listener) {
        listeners.add(listener);
    }

    public boolean isOpened() {
        return camera != null;
    }

    /** Connects to the camera of the current facing, if the view is not open yet. */
    public void open() {
        if (camera != null) {
            return;
        }
        int id = cameraId(facing);
        try {
            camera = id < 0 ? null : Camera.open(id);
        } catch (RuntimeException e) {
            Log.w(TAG, "The camera could not be opened", e);
            camera = null;
        }
    }

    /** Releases the camera, if the view is open. */
    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Closes the view and lets go of its lifecycle and listeners. */
    public void destroy() {
        close();
        listeners.clear();
        setLifecycleOwner(null);
    }

    /** Has the open camera take a picture; does nothing while the view is closed. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        Facing takenWith = facing;
        camera.takePicture(null, null, (data, taken) -> mainHandler.post(() -> {
            PictureResult result = new PictureResult(data, takenWith);
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(result);
            }
        }));
    }

    @NonNull
    public Flash getFlash() {
        return flash;
    }

    public void setFlash(@Nullable Flash flash) {
        if (flash != null) {
            this.flash = flash;
        }
    }

    @NonNull
    public Facing getFacing() {
        return facing;
    }

    /** Switches to the camera of that facing; an open view reopens on it. */
    public void setFacing(@Nullable Facing facing) {
        if (facing == null || facing == this.facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            close();
            open();
        }
    }

    /** The id of the device's first camera of that facing, or -1 if it has none. */
    private static int cameraId(Facing facing) {
        int wanted = facing == Facing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                return id;
            }
        }
        return -1;
    }
}
