/* Stand-in for the device's WebView renderer (the system WebView app, which Robolectric lacks): a page is measured, laid out and drawn as its text. */
package com.belretix.stubs.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Under Robolectric a WebView hands its measuring, layout and drawing to a renderer that does
 * nothing, so it never takes the size of its page nor gets a frame. This plays the renderer for
 * pages given to loadDataWithBaseURL: the page is its text (HTML tags applied), measured at the
 * width the view is given (the screen's when it is left free), laid out in the frame it is given
 * and drawn in black. It is attached through robolectric.properties (shadows=) and keeps Robolectric's
 * other WebView behaviour.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    /** The text size of the page, in dp. */
    private static final float TEXT_SIZE_DP = 16f;

    @RealObject
    private WebView webView;

    /** As the renderer does when it takes the view on, the view draws its page itself. */
    @Override
    @Implementation
    public void ensureProviderCreated() {
        super.ensureProviderCreated();
        webView.setWillNotDraw(false);
    }

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? webView.getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int height = page(width).getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        reflector(ViewReflector.class, webView).setMeasuredDimension(width, height);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        page(webView.getWidth()).draw(canvas);
    }

    /** The loaded page's text laid out at this width. */
    private Layout page(int width) {
        LoadDataWithBaseURL data = getLastLoadDataWithBaseURL();
        CharSequence text = data == null ? "" : Html.fromHtml(data.data, Html.FROM_HTML_MODE_LEGACY);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE_DP * webView.getResources().getDisplayMetrics().density);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width)).build();
    }

    /** The View members WebView leaves to its renderer. */
    @ForType(View.class)
    interface ViewReflector {
        void setMeasuredDimension(int width, int height);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
