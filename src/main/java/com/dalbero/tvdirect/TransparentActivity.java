/*
 * This activity attaches an empty system-overlay view through the WindowManager, then shows a
 * title-less dialog filled from the launching intent's "header" and "msg" extras, placed near the
 * top of the screen. The overlay is added in onCreate and removed in onDestroy. Either dialog
 * button dismisses the dialog and finishes the activity. The view button also opens MainActivity:
 * a positive "productId" extra asks it to show that product, COMMAND_SHOW_CHILD_AND_MOM forwards a
 * command, and any other value opens it with no extra.
 */
package com.dalbero.tvdirect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class TransparentActivity extends Activity {

    /**
     * Negative sentinel for the productId extra, so it cannot clash with a positive product id; it
     * is forwarded to MainActivity as the "Command" extra.
     */
    public static final int COMMAND_SHOW_CHILD_AND_MOM = -1;

    /**
     * The same instance must be passed to removeView in onDestroy, so it is kept as a field.
     */
    private View overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams winParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

        // attach an empty overlay view
        WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));

        overlay = new View(this);
        wm.addView(overlay, winParams);

        // Bundle.getInt returns 0 when the key is absent, and 0 takes neither branch in the view
        // button handler.
        showProductLinkMessage(getIntent().getExtras().getInt("productId"));
    }

    @Override
    protected void onDestroy() {
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        super.onDestroy();
    }


    /**
     * Simpler variant with no buttons: it shows only the "msg" extra and closes itself and the
     * activity after 5000 ms.
     */
    @SuppressWarnings("UnusedDeclaration")
    private void showDialogMessage() {
        String message = this.getIntent().getExtras().getString("msg");
        final Dialog notify = new Dialog(this);
        notify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notify.setContentView(R.layout.dialog_notify);
        notify.getWindow().setBackgroundDrawableResource(R.drawable.transparency);
        TextView dialogMessage = (TextView)notify.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = notify.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 100;
        // Dialog width is 80% of the display width, e.g. 1080 px gives 864 px; y = 100 offsets it
        // down from the top gravity edge.
        params.width = (int)(size.x * 0.8f);
        notify.setCanceledOnTouchOutside(false);
        notify.show();

        // The Handler binds to the looper of the thread that creates it, here the UI thread, so
        // dismiss and finish run there.
        new Handler().postDelayed(new Runnable() {

              public void run() {
                    notify.dismiss();
                    finish();
              }
        }, 5000);
    }

    private  void showProductLinkMessage( final int productId) {
        String headerMessage = this.getIntent().getExtras().getString("header");
        String message = this.getIntent().getExtras().getString("msg");
        final Dialog notify = new Dialog(this);
        notify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notify.setContentView(R.layout.dialog_notify_link);
        notify.getWindow().setBackgroundDrawableResource(R.drawable.transparency);
        TextView dialogHeader = (TextView)notify.findViewById(R.id.dialog_header);
        TextView dialogMessage = (TextView)notify.findViewById(R.id.dialog_message);
        dialogHeader.setText(headerMessage);
        dialogMessage.setText(message + "\n");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        WindowManager.LayoutParams params = notify.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = 100;
        params.width = (int)(size.x * 0.8f);
        // Outside touches do not close the dialog, so it ends only through the buttons.
        notify.setCanceledOnTouchOutside(false);
        notify.show();

        Button dialogClose = (Button)notify.findViewById(R.id.dialog_close);
        Button dialogView = (Button)notify.findViewById(R.id.dialog_view);

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notify.dismiss();
                finish();
            }
        });

        dialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                notify.dismiss();
                finish();
                // open the main screen, optionally pointing at a product or command
                Intent intent = new Intent(TransparentActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes activities above
                // it; NEW_TASK allows the start after this activity has finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (productId > 0) {
                    intent.putExtra("ViewProduct", productId);
                }
                else if (productId == COMMAND_SHOW_CHILD_AND_MOM) {
                    intent.putExtra("Command",  COMMAND_SHOW_CHILD_AND_MOM);
                }
                startActivity(intent);
            }
        });
    }
}
