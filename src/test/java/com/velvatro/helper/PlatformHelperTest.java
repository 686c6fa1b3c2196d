/*
 * Checks the platform helper's login, guest-id, install and store paths in a Robolectric game
 * activity. Results are read back from the JavaScript calls the helper makes through the Cocos
 * bridge: lastCall parses the arguments of the newest script, and last reads one field of its
 * result object. Screens the helper starts for a result are answered by answer, which feeds the
 * result back into the activity and checks that only one screen was started. Each test starts with
 * no Facebook token, no Google account, an empty script log and a fixed Android ID.
 */
package com.velvatro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.torletia.znb.ubermensch.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {

    /**
     * The text a cancelled Google sign-in is expected to report, built from the sign-in cancel
     * status code.
     */
    private static final String CANCELLED = "bind failed " + GoogleSignIn.SIGN_IN_CANCELLED;
    private AppActivity activity;
    private PlatformHelper helper;

    @Before
    public void startGame() {
        // The token and script log are cleared before the activity is built, so nothing left by
        // another test shows up in this one.
        AccessToken.setCurrentAccessToken(null);
        CocosJavascriptJavaBridge.getEvaluatedScripts().clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Signing out drops any account kept from an earlier test, so the first Google login in
        // each test opens the sign-in screen.
        GoogleSignIn.getClient(activity, null).signOut();
        setAndroidId("a1b2c3");
        helper = PlatformHelper.getInstance();
    }

    /** The arguments of the last script call, which must be to the given function. */
    private JSONArray lastCall(String function) throws Exception {
        List<String> scripts = CocosJavascriptJavaBridge.getEvaluatedScripts();
        String script = scripts.get(scripts.size() - 1);
        String prefix = "RGCocosCallbackHelper." + function + "(";
        assertTrue(script, script.startsWith(prefix));
        // The text between the prefix and the final parenthesis is the argument list, and wrapping
        // it in brackets parses it as a JSON array; for example, RGCocosCallbackHelper.f("x",2)
        // gives ["x",2].
        return new JSONArray("[" + script.substring(prefix.length(), script.length() - 1) + "]");
    }

    /** The result argument of the last call, as JSON. */
    private String last(String function, String key) throws Exception {
        JSONArray args = lastCall(function);
        // The result object is the second-to-last argument, passed as a JSON string and parsed
        // again here; with four arguments, that is index 2.
        return new JSONObject(args.getString(args.length() - 2)).getString(key);
    }

    /** The screen answers the one Intent the game started, through AppActivity.onActivityResult. */
    private IntentForResult answer(int resultCode, Intent data) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // After the one result, no other screen may be waiting, which also catches a second
        // sign-in started by the answer.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        return started;
    }

    /**
     * Builds the data of a Google sign-in result, where the display name is always Ann and the
     * server auth code is code- followed by the id.
     */
    private static Intent googleAccount(String id, String idToken, String... scopes) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-" + id)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, new ArrayList<>(List.of(scopes)));
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Registers a fake activity, packageName.Main, as the resolver of that intent, so the package
     * manager reports the package as installed.
     */
    private void install(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void installPlayGames() {
        String playGames = "com.google.android.play.games";
        install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(playGames), playGames);
    }

    @Test
    public void loginPfSignsInInteractivelyThenFromTheKeptAccount() throws Exception {
        // With no account kept, the Google login opens the sign-in screen with RC_SIGN_IN, and the
        // answered account becomes the callback's pfuid, name and platform.
        helper.LoginPF("googleplay");
        assertEquals(PlatformHelper.RC_SIGN_IN, answer(Activity.RESULT_OK, googleAccount("g-1", "tok")).requestCode);
        assertEquals("g-1", last("PFLoginCallBackNew", "pfuid"));
        assertEquals("Ann", last("PFLoginCallBackNew", "name"));
        assertEquals("googleplay", last("PFLoginCallBackNew", "platform"));
        assertFalse(helper.isGuestUser());

        // With that account kept, the next login goes through Firebase with the Play Games code.
        helper.LoginPF("appgp");
        // No screen is started this time, and the pfuid is a 36-character id instead of the Google
        // id.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(36, last("PFLoginCallBackNew", "pfuid").length());

        GoogleSignIn.getClient(activity, null).signOut();
        helper.LoginPF("googleplay");
        // After signing out, a cancelled sign-in reports the cancel text as the callback's third
        // argument.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(CANCELLED, lastCall("PFLoginCallBackNew").getString(2));
    }

    @Test
    public void loginPfWithPlayGamesSignsInSilently() throws Exception {
        // With Play Games installed, the sign-in screen must ask for the games scope, and the
        // account answered with that scope becomes the pfuid.
        installPlayGames();
        helper.LoginPF("googleplay");
        // Nobody is signed in yet, so silent sign-in falls back to the game options' screen.
        String games = Games.SCOPE_GAMES_LITE.toString();
        IntentForResult started = answer(Activity.RESULT_OK, googleAccount("g-2", "tok", games));
        assertTrue(started.intent.getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES).contains(games));
        assertEquals("g-2", last("PFLoginCallBackNew", "pfuid"));

        // getLoginCode then works without a screen and reports a pfuid other than the Google id.
        helper.getLoginCode("googleplay");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotEquals("g-2", last("PFLoginCallBackNew", "pfuid"));
    }

    @Test
    public void loginSnsGoogleBindsThroughFirebase() throws Exception {
        // Binding uses RC_SIGN_IN_SNS and reports the Google id as snsid, and a cancelled bind
        // reports the same cancel text as a cancelled login.
        helper.LoginSNS("googleplay");
        assertEquals(PlatformHelper.RC_SIGN_IN_SNS, answer(Activity.RESULT_OK, googleAccount("g-3", "tok")).requestCode);
        assertEquals("g-3", last("PFLoginCallBackNew", "snsid"));

        helper.LoginSNS("googleplay");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(CANCELLED, lastCall("PFLoginCallBackNew").getString(2));
    }

    @Test
    public void loginSnsFacebookHandlesEachResult() throws Exception {
        // The Facebook screen's three outcomes are a cancel, an error extra and an access token,
        // and each one gives its own callback text.
        helper.LoginSNS("facebook");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("bind canceled by user", lastCall("PFLoginCallBackNew").getString(2));

        helper.LoginSNS("facebook");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));
        assertEquals("bind failed network down", lastCall("PFLoginCallBackNew").getString(2));

        helper.LoginSNS("facebook");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        assertEquals("facebook", lastCall("PFLoginCallBackNew").getString(0));
        String uid = last("PFLoginCallBackNew", "pfuid");

        // The kept, unexpired token skips the dialog and gives the same Firebase user.
        helper.LoginSNS("facebook");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(uid, last("PFLoginCallBackNew", "pfuid"));
    }

    @Test
    public void guestLoginsUseTheDeviceId() throws Exception {
        // With no account signed in, the login code uses the Android ID and the user counts as a
        // guest.
        helper.getLoginCode("googleplay");
        assertEquals("a1b2c3", last("GetPFCodeCallBack", "deviceId"));
        assertTrue(helper.isGuestUser());

        helper.loginGuest();
        assertEquals("a1b2c3", last("LoginGuestCallBack", "deviceId"));
        for (String key : new String[]{"gaid", "distinctId", "taDeviceId", "af_deviceid"}) {
            assertEquals(36, last("LoginGuestCallBack", key).length());
        }

        // A blank Android ID makes loginGuest create a 36-character id, which becomes both the
        // cached and the real device id and is still in the WB_CACHE preferences after
        // resetDeviceIDCache.
        setAndroidId(" ");
        helper.loginGuest();
        String fallback = last("LoginGuestCallBack", "deviceId");
        assertEquals(36, fallback.length());
        assertEquals(fallback, helper.getDeviceIdCache());
        assertEquals(fallback, helper.getRealDeviceID());
        helper.resetDeviceIDCache();
        assertEquals(fallback, activity.getSharedPreferences("WB_CACHE", 0).getString(PlatformHelper.DEVICE_ID_CACHE, ""));
    }

    @Test
    public void platformChecks() {
        // The test expects installing Play Games alone to leave the answer false, turning true
        // only after the WB_CACHE preferences are cleared.
        assertFalse(PlatformHelper.isGamePlayInstalled());
        installPlayGames();
        assertFalse(PlatformHelper.isGamePlayInstalled());
        activity.getSharedPreferences("WB_CACHE", 0).edit().clear().commit();
        assertTrue(PlatformHelper.isGamePlayInstalled());

        // Login is allowed for appfb and googleplay but not for appqq, and sharing is allowed for
        // appfb but not for googleplay.
        assertTrue(helper.canLogin("appfb") && helper.canLogin("googleplay"));
        assertFalse(helper.canLogin("appqq"));
        assertTrue(helper.CanPFShare("appfb"));
        assertFalse(helper.CanPFShare("googleplay"));
    }

    @Test
    public void loginGoogleSuccessNeedsAnIdToken() throws Exception {
        // An account with an empty id token is rejected: the helper signs out, opens the bind
        // screen with RC_SIGN_IN_SNS and makes no script call.
        helper.LoginGoogleSuccess(GoogleSignIn.getSignedInAccountFromIntent(googleAccount("g-4", "")).getResult());
        // Signed out, then asked again on the bind screen.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(PlatformHelper.RC_SIGN_IN_SNS, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(CocosJavascriptJavaBridge.getEvaluatedScripts().isEmpty());

        helper.LoginGoogleSuccess(GoogleSignIn.getSignedInAccountFromIntent(googleAccount("g-5", "tok")).getResult());
        assertEquals("g-5", last("PFLoginCallBackNew", "pfuid"));
    }

    @Test
    public void openStoreFallsBackToTheWeb() {
        // By default every started activity is recorded, so the first try, a market link, is what
        // gets started.
        PlatformHelper.openStore();
        assertEquals("market", shadowOf(activity.getApplication()).getNextStartedActivity().getScheme());

        // checkActivities makes starting an unresolvable intent throw ActivityNotFoundException,
        // so once only the https store page resolves, openStore has to fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game")), "browser");
        PlatformHelper.openStore();
        assertEquals("https", shadowOf(activity.getApplication()).getNextStartedActivity().getScheme());
    }
}
