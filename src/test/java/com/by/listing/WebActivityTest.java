/*
 * Builds WebActivity with an explicit intent and checks that its content view is a WebView loading
 * the app address.
 */
package com.by.listing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheAppAddress() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent(context, WebActivity.class)).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView places the WebView as the first child of the android.R.id.content frame.
        WebView webView = (WebView) content.getChildAt(0);
        // The shadow records the last URL passed to loadUrl, since no real page loads under
        // Robolectric.
        assertEquals("https://listing.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
