/*
 * Drives one app start from end to end. The server listens first. The activity is then set up and
 * polled until the splash step is over. Its window is read twice: once as the shown fragment's
 * name and texts, and once as pixels. The server is stopped even if any step throws.
 */
package com.dalbero.tvdirect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalbero.tvdirect.fragments.SplashFragment;
import com.dalbero.tvdirect.server.TVDirectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the server stand-in at the server_address setting, then MainActivity as a device
 * launches it, until the app waits for the user; prints the screen's texts and writes
 * target/start-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // ServerAddress must read "host:port". Without a colon, address[1] throws, and a
        // non-numeric port throws NumberFormatException, both before any server starts.
        String[] address = Application.ServerAddress.split(":");
        TVDirectServer server = new TVDirectServer();
        server.start(address[0], Integer.parseInt(address[1]));
        try {
            // setup() takes the activity through create, start, resume and visible, so the
            // fragment manager and views exist before polling begins.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // This also passes when the container holds no fragment at all, since null is never an
            // instance of SplashFragment. In that case the getClass call below throws.
            AppTestCase.waitFor(() -> !(activity.getSupportFragmentManager()
                    .findFragmentById(R.id.home_container) instanceof SplashFragment));
            // Runs tasks that fall due in one more second of the looper's clock, so work posted
            // just after the switch shows up in the texts and the picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getSupportFragmentManager()
                    .findFragmentById(R.id.home_container).getClass().getSimpleName());
            for (String text : AppTestCase.texts(activity.findViewById(R.id.home_container), true)) {
                System.out.println("  " + text);
            }
            // The bitmap takes the decor view's laid-out size. A width or height of 0 makes
            // createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist or FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/start-screen.png");
        } finally {
            server.stop();
        }
    }
}
