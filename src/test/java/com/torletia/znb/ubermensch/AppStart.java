package com.torletia.znb.ubermensch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velvatro.helper.PlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppStart#game`.
 * Not a test: Surefire's default includes leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getName());
        return activity;
    }

    @Test
    public void game() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("guest user: " + PlatformHelper.getInstance().isGuestUser());
    }
}
