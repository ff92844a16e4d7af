/*
 * Takes a photo of the current stop and checks it is saved twice, sent to the server and listed.
 * It then deletes the photo, which sends a delete record and removes the stored original.
 */
package com.belretix.mobile.features.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Gallery;

import com.belretix.mobile.AppTest;

import org.junit.Test;

import java.io.File;

public class PhotoGalleryViewFragmentTest extends AppTest {

    @Test
    public void aPhotoOfTheStopIsStoredSentListedAndDeleted() {
        signIn();
        host.menu("menu_photo");
        host.tap("button_take_photo");

        // Each photo is stored twice: once under the OG_IMG_ prefix and once under IMG_. Because
        // startsWith is used, the IMG_ filter does not also match the OG_IMG_ files.
        File[] originals = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("OG_IMG_"));
        File[] stamped = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("IMG_"));
        assertEquals(1, originals.length);
        assertEquals(1, stamped.length);
        received("receive/picture/info", 1);
        assertEquals("PIC", last("receive/picture/info").getAsJsonObject("data").get("type").getAsString());
        Gallery gallery = (Gallery) host.find("gallery");
        assertEquals(2, gallery.getCount());

        // The first gallery entry is selected before the delete button is tapped.
        gallery.setSelection(0);
        host.idle();
        host.tap("button_delete");
        host.tap("button_positive");
        received("receive/picture/delete", 1);
        assertEquals("PDL", last("receive/picture/delete").getAsJsonObject("data").get("type").getAsString());
        // The original file taken before the deletion must be gone from disk.
        assertFalse(originals[0].exists());
        assertEquals(1, gallery.getCount());
    }
}
