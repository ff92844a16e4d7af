/* Stand-in for the device's camera: Robolectric's camera (ShadowCamera) with what a device's camera does besides. */
package com.belretix.stubs.device;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The device's cameras (the ones the host attaches with ShadowCamera.addCameraInfo), as the camera
 * service serves them: a camera serves one client at a time, so opening a camera that is open and
 * not yet released fails with a RuntimeException, as Camera.open does on a device; and a picture
 * is a plain grey JPEG frame, where Robolectric's camera gives no bytes. Robolectric uses it in
 * place of its own shadow (robolectric.properties: shadows=).
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    private static final int PICTURE_WIDTH = 1296;
    private static final int PICTURE_HEIGHT = 1022;
    private static final int PICTURE_COLOR = 0xFF9E9E9E;
    /** The ids of the cameras open, for each run of the app (each test has its own application). */
    private static final Map<Application, Set<Integer>> OPEN = new WeakHashMap<>();

    @RealObject
    private Camera realCamera;
    private int cameraId;
    /** The ids of the cameras open in this camera's run, while this one is open; else null. */
    private Set<Integer> openIds;

    /** The first back-facing camera, or null if the device has none, as on a device. */
    @Implementation
    protected static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return open(id);
            }
        }
        return null;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Set<Integer> openIds;
        synchronized (OPEN) {
            openIds = OPEN.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashSet<>());
            if (!openIds.add(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
        }
        Camera camera = ShadowCamera.open(cameraId);
        StandInCamera shadow = Shadow.extract(camera);
        shadow.cameraId = cameraId;
        shadow.openIds = openIds;
        return camera;
    }

    @Implementation
    protected void release() {
        super.release();
        if (openIds != null) {
            synchronized (OPEN) {
                openIds.remove(cameraId);
            }
            openIds = null;
        }
    }

    /** The shutter, then the picture: no raw data, the JPEG of a plain frame. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Bitmap frame = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
            frame.eraseColor(PICTURE_COLOR);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), realCamera);
        }
    }
}
