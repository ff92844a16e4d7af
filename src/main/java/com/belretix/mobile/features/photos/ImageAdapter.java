/*
 * Backs a Gallery with thumbnails keyed by file name, and ends the list with an "add" placeholder
 * entry. alFilenames holds the display order and hmFiles caches the decoded bitmaps. addImage
 * inserts a name before the placeholder and decodes a sampled bitmap. getView scales each bitmap
 * into a density-adjusted item view.
 */
package com.belretix.mobile.features.photos;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belretix.mobile.R;
import com.belretix.mobile.utils.MobilePakTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {
  private static final int ITEM_WIDTH = 136;
  private static final int ITEM_HEIGHT = 88;
  /**
   * Four times the item size gives 544 by 352 pixels, the target both for decoding photos and for
   * the placeholder canvas.
   */
  private static final int BITMAP_WIDTH = ITEM_WIDTH * 4;
  private static final int BITMAP_HEIGHT = ITEM_HEIGHT * 4;
  private final Context context;
  private final int mGalleryItemBackground;
  private final float fDensity;
  private final HashMap<String, Bitmap> hmFiles;
  private ArrayList<String> alFilenames;

  public ImageAdapter(Context c) {
    hmFiles = new HashMap<>();
    alFilenames = new ArrayList<>();
    context = c;
    TypedArray attr = context.obtainStyledAttributes(R.styleable.Gallery);
    // Resource at index 0 of the Gallery styleable, or 0 when the theme does not set it.
    mGalleryItemBackground = attr.getResourceId(0, 0);
    attr.recycle();
    fDensity = context.getResources().getDisplayMetrics().density;
    alFilenames.add("add");
    // The placeholder's bitmap is cached like a photo, so getItem and getView treat it the same
    // way.
    hmFiles.put("add", getBitmapFromVectorDrawable(context, R.drawable.ic_add));
  }

  private Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
    Bitmap bitmap =
        Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Centers the drawable at its intrinsic size on the 544 by 352 canvas; a 24 by 24 icon gets
    // bounds 260,164 to 284,188.
    drawable.setBounds(
        BITMAP_WIDTH / 2 - drawable.getIntrinsicWidth() / 2,
        BITMAP_HEIGHT / 2 - drawable.getIntrinsicHeight() / 2,
        BITMAP_WIDTH / 2 + drawable.getIntrinsicWidth() / 2,
        BITMAP_HEIGHT / 2 + drawable.getIntrinsicHeight() / 2);
    drawable.draw(canvas);


    return bitmap;
  }

  public void addImage(String fileName) {
    // Inserts before the last entry so the placeholder stays at the end; with only "add" present,
    // the index is 0.
    alFilenames.add(alFilenames.size() - 1, fileName);
    try {
      Bitmap bm = MobilePakTools
          .decodeSampledBitmapFromStream(context, fileName, BITMAP_WIDTH, BITMAP_HEIGHT);
      // If decoding throws, the name stays listed without a bitmap, and getItem then returns null
      // for it.
      hmFiles.put(fileName, bm);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public int getCount() {
    return alFilenames.size();
  }

  public void clear() {
    // Only the name list is reset and hmFiles keeps its bitmaps, so the re-added "add" entry still
    // finds its placeholder image.
    alFilenames.clear();
    alFilenames.add("add");
  }

  public String getFilename(int pos) {
    return alFilenames.get(pos);
  }

  public Object getItem(int pos) {

    String file_name = alFilenames.get(pos);

    // Null for a name that was listed but never decoded.
    if (!hmFiles.containsKey(file_name))
      return null;

    return hmFiles.get(file_name);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    if (convertView == null) {
      ImageView imageView = new ImageView(context);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      // Converts dp to pixels with rounding; at density 2.0 each item is 272 by 176 pixels.
      imageView.setLayoutParams(new Gallery.LayoutParams((int) (fDensity * ITEM_WIDTH + 0.5f),
          (int) (fDensity * ITEM_HEIGHT + 0.5f)));
      imageView.setBackgroundResource(mGalleryItemBackground);
      view = imageView;
    }

    ((ImageView) view).setImageBitmap((Bitmap) getItem(position));
    return view;
  }

  public Bitmap removeImage(String fileName) {
    // Removes the first matching name and returns its cached bitmap, or null if none was cached.
    alFilenames.remove(fileName);
    return hmFiles.remove(fileName);
  }
}
