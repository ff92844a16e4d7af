/*
 * Static helpers used across the app: they stamp captured photos with a caption strip and GPS EXIF
 * data, downsample and crop stored JPEGs, query Bluetooth, network and battery state, and queue
 * outbound requests. Photos travel through saveImage, which writes a JPEG into the app files
 * directory, and decodeSampledBitmapFromStream, which reads it back at reduced size using
 * calculateInSampleSize. Requests, including the log entries built by log, go through
 * submitNetworkRequest into the MobilePakDb queue, while validateRoute sends directly through
 * NetworkClient. Several helpers read the current location and session from the MobilePakDb
 * singleton.
 */
package com.belretix.mobile.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.exifinterface.media.ExifInterface;

import com.google.common.primitives.Doubles;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.QueuedTask;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.BatteryDetail;
import com.belretix.values.mobile.request.LogDataRequest;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.joda.time.DateTime;

public class MobilePakTools {

    /**
     * Rows that decodeSampledBitmapFromStream crops from the bottom of a full-size image; it
     * divides this by the sample size before cropping.
     */
    private static int HEIGHT_OF_TEXT_AREA = 32;

    /**
     * Height of the strip added below a photo. Images of 400 px or less get 65 instead of 50
     * because addBitmapData then puts the location and the signature name on their own rows rather
     * than at half width.
     */
    public static int heightOfText(int imageWidth) {
        return imageWidth > 400 ? 50 : 65;
    }

    /**
     * Writes the current location from MobilePakDb into the file's EXIF GPS tags in place. An
     * IOException is printed and swallowed, so the caller gets no signal that it failed.
     */
    public static void addImageMetadata(Context context, String pathAndFilename) {
        try {
            //Load the image
            ExifInterface exif = new ExifInterface(pathAndFilename);
            Location location = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());
            exif.setGpsInfo(location);
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap addBitmapData(Context context, Bitmap in, XREF xref) {
        // An empty name means no signature line is drawn.
        return addBitmapData(context, in, xref, "");
    }

    /**
     * Returns a new bitmap and leaves in unchanged: the original on top, with a pale yellow
     * caption strip of heightOfText(width) rows below it. The wide layout (over 400 px) uses two
     * rows: the customer at height+22 with the location at width/2, then the timestamp at
     * height+37 with the name at width/2. The narrow layout uses one row each at +22, +37, +52
     * and, when there is a name, +67. name must not be null, because equals is called on it.
     */
    public static Bitmap addBitmapData(Context context, Bitmap in, XREF xref, String name) {
        int height = in.getHeight();
        int width = in.getWidth();
        int heightOfText = heightOfText(width);
        int heightOfBitmap = height + heightOfText;

        Bitmap out = Bitmap.createBitmap(width, heightOfBitmap, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(in, 0, 0, null);

        // Create a rectangle with the right color and dimensions
        Paint paint = new Paint();
        paint.setColor(Color.argb(0xff, 0xff, 0xff, 0x99));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, height, width, heightOfBitmap, paint);

        // Add a border to the rectangle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        // The separator is drawn one pixel into the strip, just below the photo's last row.
        canvas.drawLine(0, height + 1, width, height + 1, paint);

        // Add text to the rectangle
        Paint textPaint = new Paint();
        textPaint.setTextSize(16);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.create("Courier", Typeface.BOLD));
        textPaint.setAntiAlias(true);
        // Baseline of the first caption row; drawText positions text by its baseline, so the
        // offset of 22 keeps the 16 px text inside the strip.
        int textHeight = height + 22;

        String text = String.format(context.getString(R.string.photo_data_customer), xref.getCustomerCompany(), xref.getAccount(), xref.getWorkOrder());
        canvas.drawText(text, 15, textHeight, textPaint);

        Location location = MobilePakDb.getInstance().getCurrentLocation(context.getContentResolver());
        text = String.format(context.getString(R.string.photo_data_location), location.getLatitude(), location.getLongitude());
        if (width > 400) {
            canvas.drawText(text, width / 2, textHeight, textPaint);
        } else {
            // In the narrow layout the location moves to its own row 15 px lower, and the later
            // rows are offset from this value.
            textHeight = height + 37;
            canvas.drawText(text, 15, textHeight, textPaint);
        }

        text = String.format(context.getString(R.string.photo_data_timestamp), PacketBuilder.format_ISO_Timestamp.print(new DateTime()));
        // Example: with height 480, the narrow layout puts the timestamp baseline at 532 and the
        // wide layout puts it at 517.
        int timestampHeight = textHeight + 15;
        canvas.drawText(text, 15, timestampHeight, textPaint);

        if (!name.equals("")) {
            text = String.format(context.getString(R.string.photo_data_signature_name), name);
            if (width > 400) {
                canvas.drawText(text, width / 2, timestampHeight, textPaint);
            } else {
                // textHeight is still height+37 here, so the name lands at height+67, which is 15
                // px below the timestamp.
                textHeight += 30;
                canvas.drawText(text, 15, textHeight, textPaint);
            }
        }
        return out;
    }

    /**
     * Picks a power-of-two sample size from the bounds that an earlier inJustDecodeBounds pass
     * stored in options, stopping before either halved dimension would fall to the requested size.
     * Example: for 4000x3000 with a request of 800x600, the halves are 2000x1500; the loop doubles
     * 1 to 2 to 4, then 375 is not above 600, so it returns 4 for a 1000x750 decode. Returns 1 if
     * the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Right-pads value with spaces up to length. A value that is already that long or longer is
     * returned unchanged, never truncated.
     */
    public static String createFixedLength(String value, int length) {
        StringBuilder out = new StringBuilder();
        int extraLength = length - value.length();
        out.append(value);
        for (int i = 0; i < extraLength; i++) {
            out.append(" ");
        }
        return out.toString();
    }

    /**
     * Reads a JPEG from the app files directory in two passes: a bounds-only decode to choose the
     * sample size, then the real decode. The name gets .jpeg appended unless it already ends with
     * it, which matches the names saveImage writes. Both passes rely on the same name, because the
     * first opens the file by path and the second through openFileInput.
     */
    public static Bitmap decodeSampledBitmapFromStream(Context context, String filename, int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!filename.endsWith(".jpeg")) {
            filename += ".jpeg";
        }
        File path = new File(context.getFilesDir().getPath() + "/" + filename);
        InputStream stream = new FileInputStream(path);
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Example: an inSampleSize of 4 removes 8 rows; because of integer division, sample sizes
        // above 32 remove none.
        int newHeightOfTextArea = HEIGHT_OF_TEXT_AREA / options.inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        stream = context.openFileInput(filename);
        Bitmap out = BitmapFactory.decodeStream(stream, null, options);
        stream.close();

        // Crops the bottom rows off the decoded image and returns a new bitmap of full width.
        return Bitmap.createBitmap(out, 0, 0, out.getWidth(), (out.getHeight() - newHeightOfTextArea));
    }

    public static boolean isBluetoothEnabled() {
        boolean result = false;
        // A device with no Bluetooth adapter reports false, the same as an adapter that is
        // switched off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            result = adapter.isEnabled();
        }
        return result;
    }

    public static boolean isDevelopmentDevice(Context context) {
        boolean result = false;
        // The long device ID is compared with each int entry of the development_devices resource
        // array, and the loop stops at the first match.
        long deviceId = PacketBuilder.getDeviceID(context);
        int[] devDevices = context.getResources().getIntArray(R.array.development_devices);
        for (int id : devDevices) {
            if (deviceId == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks if network connection is available
     *
     * @param ctx - settings context
     * @return 'true' for device has connection, 'false' otherwise
     */
    public static boolean isNetworkAvailable(final Context ctx) {
        final ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isTemporaryImageFile(String value) {
        // Case-sensitive prefix test; a name that has one of these markers anywhere but at the
        // start does not match.
        return value.startsWith("SIG_") || value.startsWith("IMG_") || value.startsWith("OG_");
    }

    /**
     * Writes in as a JPEG at quality compressionValue (0 to 100 for Bitmap.compress) to
     * filesDir/filename.jpeg and returns its absolute path, or null if writing throws an
     * IOException. filename must not already carry the extension.
     */
    public static String saveImage(Context context, Bitmap in, String filename, int compressionValue) {
            try {
                File path = new File(context.getFilesDir().getPath() + "/" + filename + ".jpeg");
                FileOutputStream stream = new FileOutputStream(path);
                in.compress(Bitmap.CompressFormat.JPEG, compressionValue, stream);
                stream.close();
                return path.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     * Adds a <code>MobilePakRequest</code> to the local Queue.
     *
     * @param resolver reference to <code>ContentResolver</code> to get/set values
     * @param dao         instance of <code>MobilePakDb</code> that holds the queue
     * @param request     instance of <code>MobilePakRequest</code> to use in packet
     * @param highPriority whether the task is put at the top of the queue
     * @return the packetId that was assigned to the <code>MobilePakRequest</code>
     */
    public static int submitNetworkRequest(ContentResolver resolver, MobilePakDb dao, MobilePakRequest request, boolean highPriority) {
        dao.addQueuedTask(resolver, new QueuedTask(request), highPriority);
        // The packet number is read from the request after the task is queued, then cast to int.
        return (int) request.getPacket();
    }

    /**
     * Adds a <code>MobilePakRequest</code> to the local Queue.
     *
     * @param resolver reference to <code>ContentResolver</code> to get/set values
     * @param dao         instance of <code>MobilePakDb</code> that holds the queue
     * @param request     instance of <code>MobilePakRequest</code> to use in packet
     * @return the packetId that was assigned to the <code>MobilePakRequest</code>
     */
    public static int submitNetworkRequest(ContentResolver resolver, MobilePakDb dao, MobilePakRequest request) {
        // Same as the four-argument form, with the task queued at normal priority.
        dao.addQueuedTask(resolver, new QueuedTask(request), false);
        return (int) request.getPacket();
    }

    /**
     * Sends a route validation request through the <code>NetworkClient</code>, if one exists.
     */
    public static void validateRoute(final Context context, final MobilePakDb dao) {
        // The request is built even when no NetworkClient exists; in that case it is dropped and
        // nothing is queued for a retry.
        MobilePakRequest request = PacketBuilder.createValidateRoute(context, dao.getSession(context));
        NetworkClient client = NetworkClient.getInstance();
        if (client != null) client.validateRoute(request.toString());
    }

    /* Converts decimal degrees to radians and radians to decimal degrees */
    private static double degToRad(double deg) { return (deg * Math.PI / 180.0); }
    private static double radToDeg(double rad) { return (rad * 180.0 / Math.PI); }

    /**
     * Provides the great circle distance between two points, in feet.
     */
    public static double getGpsDistanceInFeet(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Clamped so rounding for identical points cannot push acos out of its domain
        double cosine = Math.sin(degToRad(latitude1)) * Math.sin(degToRad(latitude2)) + Math.cos(degToRad(latitude1)) * Math.cos(degToRad(latitude2)) * Math.cos(degToRad(longitude1 - longitude2));
        // Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
        // times 1.1515 gives statute miles, and times 5280 gives feet. Example: points one degree
        // of latitude apart give 60 × 1.1515 × 5280 = 364,795.2 feet.
        return radToDeg(Math.acos(Math.max(-1.0, Math.min(1.0, cosine)))) * 60 * 1.1515 * 5280;
    }

    public static byte[] concatArrays(final byte[] first, byte[] second) {
        // copyOf creates an array of the combined length holding first followed by zeros, and
        // arraycopy then fills that tail with second.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static int getAppBuildNumber() {
        // A fixed constant; the reported build changes only when this number is edited.
        return 10008;
    }

    /**
     * Returns 0 for null or unparsable text and caps values above Integer.MAX_VALUE; negative and
     * fractional values pass through. Example: "5000000000" gives 2147483647.0.
     */
    public static double getOdometer(String value) {
        double result = 0;
        if (value != null) {
            Double v = Doubles.tryParse(value);
            if (v == null) return 0;
            result = v > Integer.MAX_VALUE ? Integer.MAX_VALUE : v;
        }
        return result;
    }
    
    public static BatteryDetail getBattery(Context context) {
        final int INVALID_VALUE = -1;
        final int PENDING_CHARGE = 0;
        final int CHARGING = 1;
        try {
            // Passing a null receiver registers nothing and only returns the last sticky battery
            // intent, which may be null.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus == null) {
                return new BatteryDetail(INVALID_VALUE, INVALID_VALUE);
            }
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, INVALID_VALUE);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, INVALID_VALUE);
            int chargeStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, INVALID_VALUE);

            float batteryPct = INVALID_VALUE;
            // The percent stays -1 when level or scale is missing or scale is 0, so there is no
            // division by zero.
            if (!(level == INVALID_VALUE || scale == INVALID_VALUE) && scale != 0) {
                // Example: level 45 on a scale of 50 gives 90.0; the float division keeps
                // fractions for Math.round later.
                batteryPct = level * 100 / (float) scale;
            }

            // Charging maps to 1 and unknown maps to -1. Every other status, including
            // discharging, full and a missing extra, stays 0.
            int status = PENDING_CHARGE;
            switch (chargeStatus) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = CHARGING;
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    status = INVALID_VALUE;
                    break;
            }
            return new BatteryDetail(Math.round(batteryPct), status);
        } catch (Exception e) {
            return new BatteryDetail(INVALID_VALUE, INVALID_VALUE);
        }
    }

    public static void log(Context context, String message, String activityName, LogDataRequest.LogLevel level) {
        // Queues a log entry through submitNetworkRequest. A null context or message does nothing,
        // a null activityName becomes empty and a null level becomes TRACE.
        if (context == null || message == null) return;
        ContentResolver resolver = context.getContentResolver();
        MobilePakDb dao = MobilePakDb.getInstance();
        if (activityName == null) activityName = "";
        if (level == null) level = LogDataRequest.LogLevel.TRACE;
        // TRACE entries are queued only while the traceLogs flag is set; every other level is
        // always queued.
        boolean isDebug = (level == LogDataRequest.LogLevel.TRACE ? dao.getFlag(resolver, "traceLogs") : true);
        if (isDebug) {
            MobilePakRequest requestPacket = PacketBuilder.createLogEntry(context, dao.getSession(context), activityName, level, message);
            MobilePakTools.submitNetworkRequest(resolver, dao, requestPacket);
        }
    }
}
