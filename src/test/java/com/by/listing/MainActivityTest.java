/*
 * Checks the launcher activity under Robolectric. On a first start it shows an agreement dialog,
 * and the positive button only saves the "FIRST_START" flag and opens WebActivity once item 0 is
 * ticked. Refusing finishes the activity without saving anything. The message link opens a policy
 * address, and a later start skips the dialog and opens WebActivity after two seconds. The tests
 * share state only through the "NB_First_START" preferences, and they count on each test getting a
 * fresh application so the flag starts absent.
 */
package com.by.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests read the "FIRST_START" key of this file: it is absent before consent and false after
     * it.
     */
    private static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest names as launcher, with the launcher's intent. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved instead of naming MainActivity, so the manifest's
        // launcher entry is checked too (see the instanceof assertion).
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.by.listing");
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so any first-start dialog is already showing when
        // this returns.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static AlertDialog dialog() {
        // Returns null when no dialog was shown, which the later-start test relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstStartShowsAgreementDialog() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof MainActivity);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        // The title is a custom view, item 0 is the agreement tick, the positive button confirms
        // and the neutral button refuses.
        assertEquals("隐私协议", ((TextView) shadow.getCustomTitleView()).getText().toString());
        assertEquals("同意隐私协议", shadow.getItems()[0].toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void confirmWithoutTickShowsToastAndStays() throws Exception {
        Activity activity = launch();

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("请先同意隐私协议", ShadowToast.getTextOfLatestToast());
        // The dialog staying open shows that an unticked confirm does not dismiss it.
        assertTrue(dialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().contains("FIRST_START"));
    }

    @Test
    public void tickThenConfirmSavesAndOpensWeb() throws Exception {
        Activity activity = launch();

        // Ticks the agreement item before confirming.
        shadowOf(dialog()).clickOnItem(0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The default of true means this passes only if false was actually stored.
        assertFalse(prefs().getBoolean("FIRST_START", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseFinishesAndAsksAgainNextStart() throws Exception {
        Activity activity = launch();

        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs work posted by the refuse click before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(prefs().contains("FIRST_START"));
        // With no flag saved, a second launch must ask again.
        launch();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void policyLinkOpensPolicyAddress() throws Exception {
        Activity activity = launch();
        TextView msg = (TextView) shadowOf(dialog()).getView();
        Spanned text = (Spanned) msg.getText();

        // Clicks the first link span in the dialog message, passing the TextView as the widget.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(msg);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://policy.example/privacy", started.getDataString());
    }

    @Test
    public void laterStartOpensWebAfterTwoSeconds() throws Exception {
        // commit() writes synchronously, so the flag is in place before launch.
        prefs().edit().putBoolean("FIRST_START", false).commit();
        long created = SystemClock.uptimeMillis();
        Activity activity = launch();

        assertNull(dialog());
        // Advances to 1 ms before created + 2000. For example, with created = 100 and now = 100,
        // this idles 1999 ms to 2099, so the delayed start has not run yet.
        ShadowLooper.idleMainLooper(created + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // One more millisecond reaches created + 2000, so the delayed start runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
