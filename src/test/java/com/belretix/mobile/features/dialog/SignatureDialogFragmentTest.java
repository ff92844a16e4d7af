/*
 * Signs the terms from the sign menu and checks the picture sent and the file written. The terms
 * come from the template, or from the company when the template has none. When there are two
 * terms, they are chosen by their titles.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;

public class SignatureDialogFragmentTest extends AppTest {

    /**
     * The same terms text is expected for both routes, the RES1 route and the COM1 template with
     * no terms of its own.
     */
    private static final String TERMS = "The customer keeps the site clear for delivery and pickup";

    @Test
    public void theTermsAreSignedAndTheSignatureIsSavedAndSent() {
        signIn();
        host.menu("menu_sign");
        assertShows("[webview_terms] (page) " + TERMS);
        host.tap("button_ok");
        host.type("edit_signature_name", "Pat Doe");
        host.tap("button_ok");

        JsonObject picture = received("receive/picture/info", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        String xref = picture.get("xref").getAsString();
        assertTrue(xref, xref.contains("AC10001001"));
        String name = picture.getAsJsonObject("picture_info").get("filename").getAsString();
        assertTrue(name, name.endsWith("SIG.png"));
        // Image data over 100 characters shows that an encoded image was sent, not an empty one.
        assertTrue(picture.getAsJsonObject("picture_info").get("imageData").getAsString().length() > 100);
        // The local file name is derived from the sent one: a sent name "xSIG.png" is written as
        // "SIG_x.jpeg".
        File image = new File(activity.getFilesDir(), "SIG_" + name.replace("SIG.png", ".jpeg"));
        assertTrue(image + " is written", image.length() > 0);
    }

    @Test
    public void withoutTermsInTheTemplateTheCompanysTermsAreShown() {
        signIn("AC", "101", "T20", "COM1");
        host.menu("menu_sign");
        assertShows("[webview_terms] (page) " + TERMS);
        // With the company's terms, OK reads Next, leading on to the signature step.
        assertShows("[button_ok] (button) Next");
    }

    @Test
    public void twoTermsAreChosenByTheirTitles() {
        signInRollOff();
        host.menu("menu_sign");
        // With two terms, the spinner opens on the first title, and the page changes once another
        // title is picked.
        assertShows("[spinner_terms] (spinner) Service Agreement - Standard roll-off terms of 2");
        host.pick("spinner_terms", "Weight limits - Overweight containers");
        host.tap("button_ok");
        assertShows("[webview_terms] (page) Containers over 10 tons are charged for the excess weight.");
    }
}
