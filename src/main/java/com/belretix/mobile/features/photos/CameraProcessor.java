/*
 * Turns a captured camera bitmap into saved photos for a route stop, and answers questions about
 * the device's cameras. processBitmap first writes the raw frame to a fixed internal file so its
 * EXIF orientation can be read. It rotates the bitmap to match, then saves two copies through
 * MobilePakTools: an OG_ copy and a copy with stop data added. It then marks the stop's PICTURE
 * workflow flag and can queue an upload. getPictureSize maps the image_scaling preference to the
 * size a capture is decoded to, and hasFlash and hasFrontCamera query the legacy Camera API
 * directly.
 */
package com.belretix.mobile.features.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import androidx.exifinterface.media.ExifInterface;

import com.otaliastudios.cameraview.size.Size;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public class CameraProcessor {
  private final MobilePakDb dbHelper = MobilePakDb.getInstance();
  private final Context context;

  public CameraProcessor(Context context) {
    this.context = context;
  }

  /**
   * Opens the default camera only long enough to read its parameters. A flash counts as present
   * when a current flash mode is reported and the supported list holds more than just
   * FLASH_MODE_OFF: [off] gives false, [off, on] gives true.
   */
  public boolean hasFlash() {
    Camera cam = Camera.open();

    // Camera.open() returns null on a device with no back-facing camera, which is reported here as
    // having no flash.
    if (cam == null) {
      return false;
    }

    Camera.Parameters params = cam.getParameters();
    // Released at once, so that the camera is free for CameraView.
    cam.release();

    // The platform reports a null flash mode when flash is not supported.
    if (params.getFlashMode() == null) {
      return false;
    }

    List<String> supportedFlashModes = params.getSupportedFlashModes();
    return supportedFlashModes != null && !supportedFlashModes.isEmpty()
        && (supportedFlashModes.size() != 1
        || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
  }

  /**
   * Reuses one CameraInfo across indexes and stops at the first front-facing camera; a device with
   * zero cameras returns false.
   */
  public boolean hasFrontCamera() {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int cameraCount = Camera.getNumberOfCameras();
    for (int i = 0; i < cameraCount; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        return true;
      }
    }
    return false;
  }

  //Save the original image, before all the bitmap processing occurs
  private File saveImage(Bitmap image) {
    // The file name is fixed under the app's files directory, so each call overwrites the file
    // from the previous call.
    File dir = new File(context.getFilesDir(), "POST_IMAGE.jpg");

    try (FileOutputStream out = new FileOutputStream(dir)) {
      image.compress(Bitmap.CompressFormat.JPEG, 100, out);
    } catch (IOException e) {
      // Errors are only printed, and the path is returned either way.
      e.printStackTrace();
    }

    return dir;
  }

  private Bitmap rotateImage(Bitmap origImage, float degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    // The matrix rotates about the origin and createBitmap sizes the result to fit, so width and
    // height swap for 90 and 270 degrees; filter=true smooths the resampling.
    return Bitmap.createBitmap(
        origImage, 0, 0, origImage.getWidth(), origImage.getHeight(), matrix, true);
  }

  private Bitmap fixPictureRotation(File imageFile, Bitmap origImage) {
    Bitmap rotatedImage;
    try {
      // Only the three plain rotations are handled; any other orientation, including undefined,
      // passes the bitmap through unchanged.
      ExifInterface exifInterface = new ExifInterface(imageFile.getPath());
      int orientation = exifInterface
          .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotatedImage = rotateImage(origImage, 90);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotatedImage = rotateImage(origImage, 180);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotatedImage = rotateImage(origImage, 270);
          break;
        default:
          rotatedImage = origImage;
      }
    } catch (IOException e) {
      e.printStackTrace();
      // A null here makes processBitmap log an error and abandon the save.
      return null;
    }

    return rotatedImage;
  }

  /**
   * A stored "4" gives the medium constants and "8" gives the small ones; any other number gives
   * the large size.
   */
  public Size getPictureSize() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String potentialValue = prefs
        .getString("image_scaling",
            context.getString(R.string.defaultvalue_image_scaling));

    // A stored literal "null" string is treated like a missing value and replaced with the
    // resource default.
    if (potentialValue == null || potentialValue.equals("null")) {
      potentialValue = context.getString(R.string.defaultvalue_image_scaling);
    }

    // parseInt throws NumberFormatException if the preference holds non-numeric text.
    final int scalingValue = Integer.parseInt(potentialValue);
    final int width, height;

    //We receive the scaling value from preferences
    switch (scalingValue) {
      case 4:
        width = Constants.MEDIUM_IMAGE_WIDTH;
        height = Constants.MEDIUM_IMAGE_HEIGHT;
        break;
      case 8:
        width = Constants.SMALL_IMAGE_WIDTH;
        height = Constants.SMALL_IMAGE_HEIGHT;
        break;
      default:
        width = Constants.LARGE_IMAGE_WIDTH;
        height = Constants.LARGE_IMAGE_HEIGHT;
    }

    return new Size(width, height);
  }

  /**
   * Returns the OG_ name of the saved photo, or null when the bitmap is null or rotation fails, in
   * which case nothing else is saved or flagged.
   */
  public String processBitmap(XREF currentXREF, Bitmap bitmap, boolean sendToServer) {
    if (bitmap == null) {
      return null;
    }

    File fullPictureFile = saveImage(bitmap);
    Bitmap rotatedImage = fixPictureRotation(fullPictureFile, bitmap);

    if (rotatedImage == null) {
      Timber.e("There was a problem rotating the photo!");
      return null;
    }

    DateTime now = new DateTime();
    // Strips every non-alphanumeric character, so an XREF printing as "A-12/3" gives IMG_A123
    // followed by the formatted date and time.
    final String format_XREF = currentXREF.toString().replaceAll("[^a-zA-Z0-9]", "");
    String fileName = "IMG_" + format_XREF + PacketBuilder.format_CYMD.print(now)
        + PacketBuilder.format_HMS.print(now);

    //Minimal processing bitmap, saved first
    String ogFileName = "OG_" + fileName;
    // Saved before stop data is added, so this copy keeps the unmarked image.
    MobilePakTools.saveImage(context, rotatedImage, ogFileName, 70);

    //Add the stop data to the photo
    Bitmap bitmapWithTextAdded = MobilePakTools.addBitmapData(context, rotatedImage, currentXREF);

    //Save the photo with the added data
    String savedFileName = MobilePakTools.saveImage(context, bitmapWithTextAdded, fileName, 70);

    // Works on the name returned by saveImage, which may differ from fileName.
    MobilePakTools.addImageMetadata(context, savedFileName);

    //Flag the current task as having a photo for the current stop
    dbHelper.setWorkflowFlagComplete(context.getContentResolver(), currentXREF,
        WorkflowFlag.Flag.PICTURE);

    // The upload request names the marked file, the one without the OG_ prefix.
    if (sendToServer) {
      //Send photo to server
      MobilePakRequest req = PacketBuilder
          .createPicture(context, dbHelper.getSession(context), currentXREF, fileName);
      MobilePakTools.submitNetworkRequest(context.getContentResolver(), dbHelper, req);
    }

    // The fragment's isValidFile accepts this OG_IMG_ prefix, so the gallery lists the unmarked
    // copy.
    return "OG_" + fileName;
  }
}
