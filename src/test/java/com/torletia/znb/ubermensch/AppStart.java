/*
 * Launch helpers and a view walker that the bot page tests also use; each run prints what it
 * started and, for the support page, the visible texts and a screenshot file.
 */
package com.torletia.znb.ubermensch;

import static net.garrimex.core.net.mqtt.config.MqttConfigTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatro.helper.PlatformHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.ui.cs.ElvaBotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.CustomerServiceServer;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppStart#game` launches the
 * game, `mvn -q test -Dtest=AppStart#support` opens the support bot page with the server's stand-in.
 * Not a test: Surefire's default includes leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws Exception {
        // The activity class is read from the intent's component, so the intent must name one
        // explicitly; the cast to T is unchecked.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views exist when this returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getName());
        return activity;
    }

    /** The texts of the visible TextViews under view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants' texts
        // are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A TextView's own text is added before its children's, which gives a depth-first,
        // parent-first order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void game() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("guest user: " + PlatformHelper.getInstance().isGuestUser());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void support() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomerServiceServer server = CustomerServiceServer.start(app);
        Activity page = launch(new Intent(app, ElvaBotActivity.class));
        // The page connects in the background, so waiting for the server's login message makes
        // sure the chat has started before the screen is read.
        waitFor(() -> !server.received("login").isEmpty());
        // Running queued main-thread work lets the login answer reach the views.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = page.getWindow().getDecorView();
        System.out.println("on screen: " + texts(screen));
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project
        // directory.
        File png = new File("target/support-page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
