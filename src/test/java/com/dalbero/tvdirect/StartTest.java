/*
 * Two scenarios built on the AppTestCase helpers. In the first, a first launch reaches
 * AskBasicFragment with a non-empty token that is also saved in shared preferences. In the second,
 * a cloud-messaging registration hands its id back on the main looper's thread, and a later web
 * request carries the fixed Android ID as uid.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.provider.Settings;

import com.dalbero.library.googleservice.CloudMessage;
import com.dalbero.tvdirect.fragments.ask.AskBasicFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void newGuestStartsAtTheAskScreen() {
        launch();

        screen(AskBasicFragment.class);
        assertTrue(Application.getInstance().getToken().length() > 0);
        // Mode 0 is MODE_PRIVATE. Because the token was just asserted non-empty, the "" default
        // can only match if the token was never stored.
        assertEquals(Application.getInstance().getToken(), activity.getSharedPreferences("com.dalbero.tvdcommerce", 0)
                .getString("token", ""));
        click(R.id.gender_woman);
        // The age label is expected only after the gender choice, so the click must come before
        // this check.
        assertTrue(texts(screen().getView()).contains("20 - 29 ปี"));
    }

    @Test
    public void registrationIsHandedOverOnTheMainThreadAndTheDeviceIdIsSent() throws Exception {
        // This is set before launch so that the uid checked at the end carries this known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "8af3c2d1e0b94d67");
        launch();
        // The lambda cannot assign a local variable, so a one-element array holds the thread it
        // ran on. The null in that slot is what waitFor polls for.
        Thread[] handedOver = new Thread[1];
        new CloudMessage(activity, activity.getSenderID(), activity.getVersionCode())
                .loadRegisterID(registerId -> handedOver[0] = Thread.currentThread());
        waitFor(() -> handedOver[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), handedOver[0]);

        List<String> sent = answerEveryRequest("{}");
        Application.getInstance().getWebService().loadProvince(null);
        waitFor(() -> !sent.isEmpty());
        // The leading and trailing '&' make the match an exact middle parameter, so a longer value
        // starting with the same digits would fail.
        assertTrue(sent.get(0).contains("&uid=8af3c2d1e0b94d67&"));
    }
}
