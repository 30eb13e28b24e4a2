/*
 * Covers push messages and the app's error and exit alerts. A push is sent as an ordered GCM
 * broadcast, the GCMIntentService it starts is run directly, and the notification, wake lock and
 * TransparentActivity intent it produces are checked. view then shows that activity's dialog and
 * returns the intent it starts, which launch opens. The other tests call WebService methods from a
 * launched home screen and check the alert each failure raises, using the inherited server.
 */
package com.dalbero.tvdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbero.tvdirect.fragments.HomeFragment;
import com.dalbero.tvdirect.fragments.ProductDetailFragment;
import com.dalbero.tvdirect.services.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;


public class PushAndErrorsTest extends AppTestCase {

    /** A GCM message as Google delivers it to the receiver; returns what the service starts. */
    private Intent push(String message, String type, String productId) {
        Context context = RuntimeEnvironment.getApplication();
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A null message leaves the extra out altogether, the case pushWithoutAMessagePostsNothing
        // uses.
        if (message != null) {
            gcm.putExtra("message", message);
        }
        gcm.putExtra("messageType", type);
        gcm.putExtra("productId", productId);
        context.sendOrderedBroadcast(gcm, null);
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        // Robolectric records started services without running them, so the intent service is
        // built and handleIntent is called here.
        Robolectric.buildIntentService(GCMIntentService.class, serviceIntent).create().handleIntent();
        // Null when the service started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows the push's dialog in TransparentActivity and presses "view"; returns MainActivity's intent. */
    private Intent view(Intent transparent, String header, String message) {
        ActivityController<TransparentActivity> shown = Robolectric.buildActivity(TransparentActivity.class, transparent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(header, ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString());
        // The dialog text is the message followed by a newline.
        assertEquals(message + "\n", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_view).performClick();
        shown.pause().stop().destroy();
        // After the activity is torn down no window views may remain, so the dialog must go away
        // with its activity.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(shown.get().getWindowManager())).getViews().isEmpty());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void productPushNotifiesAndOpensTheProduct() {
        // Type "2" with product id "201" is a product push.
        Intent transparent = push("ลดราคาพิเศษวันนี้เท่านั้น", "2", "201");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("TVDirect", shadowOf(notification).getContentTitle().toString());
        assertEquals("ลดราคาพิเศษวันนี้เท่านั้น", shadowOf(notification).getBigText().toString());
        // The wake lock is held when the push arrives and released once 11 seconds of main-looper
        // time have passed.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(screenOn.isHeld());

        Intent main = view(transparent, "", "ลดราคาพิเศษวันนี้เท่านั้น");
        // The product id reaches MainActivity as the int extra ViewProduct, and launching with it
        // shows product 201.
        assertEquals(201, main.getIntExtra("ViewProduct", 0));
        launch(main);
        assertEquals(201, shownProduct().getId());
    }

    @Test
    public void childAndMomPushOpensTheSideMenuOnItsPanel() {
        // Type "3" with product id "-1" arrives as Command -1, which opens the drawer on the
        // child-mom panel.
        Intent main = view(push("ของเล่นใหม่สำหรับลูกน้อย", "3", "-1"), "", "ของเล่นใหม่สำหรับลูกน้อย");
        assertEquals(-1, main.getIntExtra("Command", 0));
        launch(main);
        assertTrue(drawerOpens());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.child_mom_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_panel).getVisibility());
    }

    @Test
    public void pushWithoutAMessagePostsNothing() {
        // Without a message no activity is started and no notification is posted.
        assertNull(push(null, "2", "201"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void oldVersionIsAskedToUpdate() {
        launchHome();
        // Version "0.9.0" triggers the update alert; the positive answer opens the store page for
        // the app's package and finishes the activity.
        Application.getInstance().getWebService().initialize("0.9.0", "", null);
        assertEquals(string("alert_need_to_update"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dalbero.tvdirect", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void membersRequestWithAGuestTokenAsksToLogIn() {
        launchHome();
        // Asking for the order list while logged in as a guest raises the login alert.
        Application.getInstance().getWebService().loadOrderList(null);
        assertEquals(string("alert_require_login"), alertMessage());
    }

    @Test
    public void serverFailureAndBadRequestAreTold() {
        launchHome();
        // An update for product 9999 ends in the server-error alert.
        Application.getInstance().getWebService().updateShoppingCart(9999, 1, null);
        assertEquals(string("alert_server_error"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);

        addToCart(402);
        openCart();
        EditText coupon = (EditText) view(R.id.coupon_input);
        // Submitting an empty coupon raises an alert whose text names the missing couponCode
        // parameter.
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Parameters:\ncouponCode", alertMessage());
    }

    @Test
    public void answerThatIsNotJsonIsTold() throws Exception {
        launchHome();
        // A body that is not JSON raises the data-error alert.
        answerEveryRequest("<html>Service Unavailable</html>");
        Application.getInstance().getWebService().loadHomeData(null);
        assertEquals(string("alert_error_data"), alertMessage());
    }

    @Test
    public void connectionFailureOffersARetryThatSendsTheRequestAgain() throws Exception {
        launchHome();
        // The port is saved so the server can restart on the same address and the retried request
        // reaches it.
        int port = server.getPort();
        server.stop();
        boolean[] answered = new boolean[1];
        Application.getInstance().getWebService().loadProvince((response, data) -> answered[0] = true);
        assertEquals(string("alert_error_connection"), alertMessage());
        // The callback must not run while the request has failed. It runs only after the positive
        // answer sends the request again.
        assertFalse(answered[0]);

        server.start("127.0.0.1", port);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> answered[0]);
    }

    @Test
    public void missingPageEndsTheActivity() {
        launchHome();
        Application.getInstance().getWebService().completeRegister("A1B2C3", null);
        // A not-found answer raises its alert, and accepting it finishes the activity.
        assertEquals(string("alert_error_not_found"), alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsTheScreenThenAsksBeforeLeaving() {
        launchHome();
        openProduct(101);
        // The first back pops the detail screen; the second, on home, asks before leaving.
        activity.onBackPressed();
        screen(HomeFragment.class);
        activity.onBackPressed();
        assertEquals(string("alert_exit_confirm"), alertMessage());
        // Here the positive button declines leaving and the negative one confirms it.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(screen() instanceof ProductDetailFragment);
    }
}
