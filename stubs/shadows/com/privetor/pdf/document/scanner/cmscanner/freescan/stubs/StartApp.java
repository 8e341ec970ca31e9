// The start: runs the app under Robolectric as Android would start it (README: "Start the app").
// It starts the configuration-server stand-in, sets up the manifest's content providers (Android
// installs them before the app starts, Robolectric does not), launches the manifest's launcher activity
// with the permissions a user would grant, lets the app go on, prints the screen reached and the app's
// app-open ad log, and saves a PNG of it.
package com.privetor.pdf.document.scanner.cmscanner.freescan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        URI config = URI.create(System.getProperty("adsConfigUrl", "http://127.0.0.1:8089/"));
        HttpServer server = AdsConfigServer.start(config.getPort(), Paths.get(AdsConfigServer.DEFAULT_FILE));
        try {
            Application app = ApplicationProvider.getApplicationContext();
            // Robolectric has already run Application.onCreate by this point, so these providers
            // are created after it, whereas Android creates them before onCreate.
            installProviders(app);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = open(launch);
            System.out.println("Started: " + screen.getClass().getSimpleName());
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric only records startActivity calls and does not launch them, so each
                // recorded intent is opened here; the earlier screen is not paused or stopped as
                // it would be on Android.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    screen = open(next);
                    i = 0;
                    continue;
                }
                if (!screen.getClass().getSimpleName().startsWith("Splash")) break;
                Thread.sleep(100);
            }
            System.out.println("Reached: " + screen.getClass().getName());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
                System.out.println("Log AppOpenManager: " + item.msg);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File(System.getProperty("start.png", "target/start-screen.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    /** Sets up each provider of the package's manifest, higher initOrder first, as Android does. */
    private static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo provider) -> -provider.initOrder));
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            System.out.println("Provider: " + provider.name);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
