package com.zalvenia.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (not a test of it): the stand-in server, the server setting pointed
 * at it, the runtime permissions a user grants, MainActivity with an optional action
 * (-Dlaunch.action=n_antivirus), optionally files on external storage (-Dlaunch.files) and the
 * stand-in's antivirus database (-Dlaunch.avdb). Prints the screen's visible texts and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.baseUrl()).commit();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        // -Dlaunch.files=a,b: files put into external storage's Download folder, as a user's own
        for (String path : System.getProperty("launch.files", "").split(",")) {
            if (!path.isEmpty()) {
                File to = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + new File(path).getName());
                to.getParentFile().mkdirs();
                java.nio.file.Files.copy(new File(path).toPath(), to.toPath());
            }
        }
        // -Dlaunch.avdb=list.txt: the stand-in's antivirus database, one "md5 virus-name" a line
        if (System.getProperty("launch.avdb") != null) {
            server.setAvDatabase("1", java.nio.file.Files.readAllLines(new File(System.getProperty("launch.avdb")).toPath()));
            // a first start downloads it (automatic updates), as the user's earlier start would have
            Robolectric.buildActivity(MainActivity.class).setup();
            AppTestSupport.waitFor(() -> "1".equals(SP.getCurrentDatabaseVersion()));
        }

        Intent intent = new Intent(app, MainActivity.class);
        intent.setAction(System.getProperty("launch.action"));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen ----");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
