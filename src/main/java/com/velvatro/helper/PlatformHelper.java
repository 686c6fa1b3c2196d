/*
 * Connects the Android sign-in SDKs (Google Sign-In with Play Games, Firebase Auth, Facebook
 * Login) to the game's script layer through a single shared instance. initPlatformApi must run
 * first, because it fills localCache and both GoogleSignInOptions, and most methods use them.
 * Google logins either go through silent sign-in and then firebaseAuthWithPlayGames, or through an
 * interactive intent whose result comes back via onActivityResultPlatform, handleSNSResult and
 * firebaseAuthWithGoogle. Facebook logins go from loginFB to handleFacebookAccessToken, and guest
 * logins use a device id. Each finished login reports a JSON string through RGCocosCallbackHelper
 * and records the user id, id type and guest flag in the "WB_CACHE" preferences.
 */
package com.velvatro.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.helper.RGAndroidCocosHelper;
import com.cocos.helper.RGCocosCallbackHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;

import d.a.GameRuntime;
import d.d.DeviceIdUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class PlatformHelper {

	public final static boolean UseNewPayFlow = true;

	// 判断是否能够上传头像
	public final static boolean CanUploadHeadPic = true;
	// 判断是否需要实名验证
	public final static boolean NeedRealNameVerify = false;

	public static final String Tag = "PlatformHelper";
	// 安装标记
	public static final String INSTALL_STATE_KEY = "IS_GAMEPLAY_INSTALLED";
	// 游客模式
	public static final String GUEST_MODE_KEY = "IS_GUEST_MODE";
	// 设备号类型
	public final static String UUID_TYPE_KEY = "device_id_type";
	// 设备唯一ID
	public final static String UUID_KEY = "device_id";
	//设备id缓存
	public final static String DEVICE_ID_CACHE = "DEVICE_ID_CACHE";

	/**
	 * Platform codes checked by canLogin and CanPFShare. PF_GP has the same text as
	 * SNS_GOOGLEPLAY, so "googleplay" matches the Google branches of LoginPF, LoginSNS and
	 * getLoginCode alike.
	 */
	public final static String PF_FB = "appfb";
	public final static String PF_GP = "googleplay";
	public final static String PF_QQ = "appqq";
	public final static String PF_WX = "appwx";
	public final static String SNS_GUEST = "guest";
	//google play
	public final static String SNS_GOOGLEPLAY = "googleplay";
	//facebook
	public final static String SNS_FACEBOOK = "facebook";
	//gamecenter
	public final static String SNS_GAMECENTER = "gamecenter";

	/**
	 * Set once in initPlatformApi. The sign-in calls below ask GameRuntime.getCurrentActivity()
	 * for the activity each time instead of reading this field.
	 */
	public Activity GameActivity = null;
	/**
	 * Options for Play Games sign-in with the games-lite scope. They are used for silent sign-in,
	 * for sign-out and by LoginGPGameView, and stay null until initPlatformApi runs.
	 */
	GoogleSignInOptions GameSignInOptions = null;
	/**
	 * Plain Google options without the games scope, used by the interactive intents in loginGoogle
	 * and LoginInterractiveView.
	 */
	GoogleSignInOptions DefaultSignInOptions = null;

	/**
	 * Static and assigned only in initPlatformApi. The static isGamePlayInstalled reads it too, so
	 * calling that method before initialisation throws a NullPointerException.
	 */
	private static SharedPreferences localCache;
	private static PlatformHelper _instance = null;
	/**
	 * Request codes passed to startActivityForResult. Only RC_SIGN_IN_SNS is dispatched in
	 * onActivityResultPlatform. They are not final, so any reassignment must happen before a
	 * sign-in starts.
	 */
	public static int RC_SIGN_IN = 9001;
	public static int RC_SIGN_IN_SNS = 9002;

	public String getServerFlag() {
		return "googleplay";
	}

	/**
	 * Creates the instance lazily on the first call, with no locking. handleSNSResult also reaches
	 * the instance through this method.
	 */
	public static PlatformHelper getInstance() {
		if (_instance == null) {
			_instance = new PlatformHelper();
		}
		return _instance;
	}

	//初始化渠道Api
	public void initPlatformApi() {
		GameActivity = GameRuntime.getCurrentActivity();
		PayHelper.getInstance().setUpSkus();
		// Every value this class stores is a String in this private preferences file, including
		// flags such as "1"/"0".
		localCache = GameRuntime.getAppContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);

		// Asks for both an ID token and a server auth code for the same web client id.
		// firebaseAuthWithPlayGames turns the server auth code into a credential.
		GameSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestIdToken(GameRuntime.getCurrentActivity().getResources().getString(R.string.default_web_client_id))
				.requestServerAuthCode(GameRuntime.getCurrentActivity().getResources().getString(R.string.default_web_client_id))
				.requestId()
				.requestEmail()
				.requestProfile()
				.requestScopes(Games.SCOPE_GAMES_LITE)
				.build();
		// Asks for the same tokens without the games scope. The ID token is what
		// firebaseAuthWithGoogle passes to GoogleAuthProvider.
		DefaultSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestId()
				.requestIdToken(GameRuntime.getCurrentActivity().getResources().getString(R.string.default_web_client_id))
				.requestServerAuthCode(GameRuntime.getCurrentActivity().getResources().getString(R.string.default_web_client_id))
				.requestEmail()
				.requestProfile()
				.build();
	}

	//渠道调用登录
	public void LoginPF(String pfcode) {

		// Accepts "googleplay" or "appgp". Any other code returns without a callback.
		if (pfcode.equals(SNS_GOOGLEPLAY) || pfcode.equals("appgp")) {
			GoogleSignInAccount pfuser = GoogleSignIn.getLastSignedInAccount(GameRuntime.getCurrentActivity());
			//过期需要重新尝试登陆
			if (pfuser != null && (pfuser.getAccount() == null || !pfuser.getAccount().equals("")) && !pfuser.isExpired()) {
				Log.d("GoogleS", "login  cache !!!");
				firebaseAuthWithPlayGames(pfuser);
			} else {
				Log.d("GoogleS", "login new account !!!");
				signInSilently();
			}
		}
	}

	/**
	 * Nothing shown here calls this method. With no ID token, it signs out of the games client and
	 * restarts the interactive login through loginGoogle, then returns without a callback.
	 * Otherwise it reports the Google id and name and marks the user as non-guest. Unlike
	 * LoginSuccess, it leaves device_id unchanged.
	 */
	public void LoginGoogleSuccess(GoogleSignInAccount acount){
		//没有IdToken时先登出再重新登录
		try {
			if (acount.getIdToken() == null || acount.getIdToken().equals("")) {
				Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
				GoogleSignInClient signInClient = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(), GameSignInOptions);
				signInClient.signOut().addOnCompleteListener(GameRuntime.getCurrentActivity(), new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d("LoginGoogle", "logout complete ,start login again!!!");
						loginGoogle();
					}
				});
				return;
			}

			String pfuid = acount.getId();
			String name = acount.getDisplayName();

			// Starts as the raw id, so if building the JSON throws, the script layer still gets
			// the id as a plain string.
			String callbackResult = pfuid;
			try {
				JSONObject profileobj = new JSONObject();
				profileobj.put("pfuid", pfuid);
				profileobj.put("deviceId", "");
				profileobj.put("name", name);
				profileobj.put("encoded", "1");
				callbackResult = profileobj.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, callbackResult, "");
			SharedPreferences.Editor editor = localCache.edit();
			editor.putString(UUID_TYPE_KEY, "BindGoogle");
			editor.putString(GUEST_MODE_KEY, "0");
			editor.commit();

			// Play Games popups are attached to the activity's content view only when the account
			// actually holds the games-lite scope.
			if (GoogleSignIn.hasPermissions(acount, Games.SCOPE_GAMES_LITE)) {
				GamesClient gamesClient = Games.getGamesClient(GameRuntime.getCurrentActivity(), acount);
				gamesClient.setViewForPopups(GameRuntime.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
			}
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	//登陆Google Play
	private void loginGoogle(){
		// Uses RC_SIGN_IN_SNS, so the result returns through onActivityResultPlatform to
		// handleSNSResult and then firebaseAuthWithGoogle.
		Log.d("Google Signin", "loginGoogle");
		Intent signInIntent = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(), DefaultSignInOptions).getSignInIntent();
		GameRuntime.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN_SNS);
	}

	/**
	 * Same flow as LoginGoogleSuccess with three differences: the missing-token retry goes through
	 * signInSilently, the JSON adds "platform", and the Google account id is stored as device_id.
	 */
	public void LoginSuccess(GoogleSignInAccount acount) {
		//没有IdToken时先登出再重新登录
		try {
			if (acount.getIdToken() == null || acount.getIdToken().equals("")) {
				Log.d("GoogleS", "account.getIdToken() == null logout now!!!");
				GoogleSignInClient signInClient = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(), GameSignInOptions);
				signInClient.signOut().addOnCompleteListener(GameRuntime.getCurrentActivity(), new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d("GoogleS", "logout complete ,start login again!!!");
						signInSilently();
					}
				});
				return;
			}
			Log.d("LoginSuccess", acount.getId());

			String pfuid = acount.getId();
			String name = acount.getDisplayName();

			String callbackResult = pfuid;
			try {
				JSONObject profileobj = new JSONObject();
				profileobj.put("pfuid", pfuid);
				profileobj.put("deviceId", "");
				profileobj.put("platform",SNS_GOOGLEPLAY);
				profileobj.put("name", name);
				profileobj.put("encoded", "1");
				callbackResult = profileobj.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, callbackResult, "");
			SharedPreferences.Editor editor = localCache.edit();
			editor.putString(UUID_KEY, pfuid);
			editor.putString(UUID_TYPE_KEY, "BindGoogle");
			editor.putString(GUEST_MODE_KEY, "0");
			editor.commit();

			if (GoogleSignIn.hasPermissions(acount, Games.SCOPE_GAMES_LITE)) {
				GamesClient gamesClient = Games.getGamesClient(GameRuntime.getCurrentActivity(), acount);
				gamesClient.setViewForPopups(GameRuntime.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
			}
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "googleplay" starts the interactive Google login and "facebook" starts loginFB. PF_FB
	 * ("appfb") matches neither, so it does nothing here.
	 */
	public  void LoginSNS(String pfcode){
		if (pfcode.equals(PF_GP)) {
			loginGoogle();
		}
		else if(pfcode.equals(SNS_FACEBOOK)) {
			Log.d("LoginSNS", "loginFB !!!");
			loginFB();
		}
	}

	/**
	 * Drops pfcode and forwards to the three-argument overload.
	 */
	public void Share(String pfcode, String url, String content, String title) {
		Share(url, content, title);
	}

	public void Share(String url, String content, String title) {
	}

	/**
	 * Returns true only for "appfb". For example, CanPFShare("googleplay") falls through to the
	 * PF_GP case and returns false.
	 */
	public boolean CanPFShare(String pfcode) {
		boolean bresult = false;
		switch (pfcode) {
			case PF_FB:
				bresult = true;
				break;
			case PF_GP:
				break;
			case PF_QQ:
				break;
			case PF_WX:
				break;
			default:
				break;
		}
		return bresult;
	}
	//分享到Twitter
	public void shareTwitter(Context context, String content, String image) {
	}

	/**
	 * Returns true for "appfb" and "googleplay". All other codes return false.
	 */
	public boolean canLogin(String pfcode) {
		boolean bresult = false;
		switch (pfcode) {
			case PF_FB: {
				bresult = true;
				break;
			}
			case PF_GP: {
				bresult = true;
				break;
			}
			case PF_QQ: {
				break;
			}
			case PF_WX: {
				break;
			}
			default:
				break;
		}
		return bresult;
	}

	/**
	 * Acts only on "googleplay". With no last-signed-in Google account it reports a guest device
	 * id; otherwise it starts silent sign-in.
	 */
	public void getLoginCode(String pfcode) {
		if (pfcode.equals(SNS_GOOGLEPLAY)) {
			GoogleSignInAccount pfuser = GoogleSignIn.getLastSignedInAccount(GameRuntime.getCurrentActivity());
			if (pfuser == null || (pfuser.getAccount() != null && pfuser.getAccount().equals(""))) {
				String callbackResult = "";

				Log.d(Tag,"No GoogleAccount got");
				String deviceid = DeviceIdUtil.getAndroidId(GameRuntime.getAppContext()); //设备唯一码
				// trim() makes an id of only spaces count as empty, so such an id is replaced by
				// the fallback id too.
				if (deviceid.trim().isEmpty()) {
					deviceid = DeviceIdUtil.getFallbackId(GameRuntime.getAppContext());
				}
				Log.d(Tag, "deviceId  android id==" + deviceid);
				try {
					JSONObject profileobj = new JSONObject();
					profileobj.put("deviceId", deviceid);
					profileobj.put("pfuid", "");
					profileobj.put("platform", "android");
					callbackResult = profileobj.toString();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// needGuestLogin always returns true, so the result goes to GetPFCodeCallBack.
				if (needGuestLogin()) {
					RGCocosCallbackHelper.GetPFCodeCallBack(callbackResult, "");
				} else {
					RGCocosCallbackHelper.PFLoginCallBack(SNS_GOOGLEPLAY, callbackResult, "");
				}
				// Marks the session as guest and writes the same device id under both device_id
				// and DEVICE_ID_CACHE.
				SharedPreferences.Editor editor = localCache.edit();
				editor.putString(UUID_KEY, deviceid);
				editor.putString(UUID_TYPE_KEY, "android");
				editor.putString(GUEST_MODE_KEY, "1");
				editor.putString(DEVICE_ID_CACHE, deviceid);
				editor.commit();

			} else {
				signInSilently();
			}
		}
	}
	//重置设备号
	public void resetDeviceIDCache(){
		// Uses the same id rule as the guest login but leaves the guest flag as it was.
		String deviceid = DeviceIdUtil.getAndroidId(GameRuntime.getAppContext()); //设备唯一码
		if (deviceid.trim().isEmpty()) {
			deviceid = DeviceIdUtil.getFallbackId(GameRuntime.getAppContext());
		}
		SharedPreferences.Editor editor = localCache.edit();
		editor.putString(UUID_KEY, deviceid);
		editor.putString(UUID_TYPE_KEY, "android");
		editor.putString(DEVICE_ID_CACHE, deviceid);
		editor.commit();
	}

	public boolean needGuestLogin() {
		return true;
	}

	/**
	 * Adds extra device identifiers from RGAndroidCocosHelper. If any call or put throws,
	 * callbackResult stays "", and LoginGuestCallBack still fires with an empty string while the
	 * preferences are still written.
	 */
	public void loginGuest() {
		String deviceid = DeviceIdUtil.getAndroidId(GameRuntime.getAppContext()); //设备唯一码
		if (deviceid.trim().isEmpty()) {
			deviceid = DeviceIdUtil.getFallbackId(GameRuntime.getAppContext());
		}
		String guestType = "android";


		Log.d("PlatformHelper", "loginGuest  android id==" + deviceid);
		String callbackResult = "";
		try {
			JSONObject profileobj = new JSONObject();
			profileobj.put("deviceId", deviceid);
			profileobj.put("platform", "android");
			profileobj.put("pfuid", "");
			profileobj.put("gaid", RGAndroidCocosHelper.GetGaid());
			profileobj.put("distinctId",RGAndroidCocosHelper.GetDistinctId());
			profileobj.put("taDeviceId",RGAndroidCocosHelper.getTADeviceId());
			profileobj.put("af_deviceid",RGAndroidCocosHelper.GetAppsflyerDeviceId());
			callbackResult = profileobj.toString();

			Log.d("PlatformHelper", "loginGuest final type==" + guestType + " id=" + deviceid);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		RGCocosCallbackHelper.LoginGuestCallBack(callbackResult, "");

		SharedPreferences.Editor editor = localCache.edit();
		editor.putString(UUID_KEY, deviceid);
		editor.putString(UUID_TYPE_KEY, guestType);
		editor.putString(GUEST_MODE_KEY, "1");
		editor.putString(DEVICE_ID_CACHE, deviceid);
		editor.commit();
	}
	//获取游客的ID
	public String getDeviceIdCache() {
		// Reads no preference. It works out the id from the device on every call, just as
		// loginGuest does.
		String deviceid = DeviceIdUtil.getAndroidId(GameRuntime.getAppContext()); //设备唯一码
		if (deviceid.trim().isEmpty()) {
			deviceid = DeviceIdUtil.getFallbackId(GameRuntime.getAppContext());
		}
		Log.d("PlatformHelper","deviceId  android id=="+deviceid);
		return deviceid;
	}
	//当前用户是否为游客
	public boolean isGuestUser() {
		// With the default "", the answer is false until a login writes the flag. The guest paths
		// write "1", and the Google and Facebook success paths write "0".
		String guestMode = localCache.getString(GUEST_MODE_KEY, "");
		if (guestMode != null) {
			Log.d("PlatformHelper", "isGuestUser====" + guestMode);
		}
		return guestMode.equals("1");
	}

	/**
	 * The Play Games install check is cached. Without the app, it goes straight to the interactive
	 * default sign-in. With it, it tries silent sign-in with the games options: success goes to
	 * firebaseAuthWithPlayGames, failure opens LoginGPGameView.
	 */
	private void signInSilently() {
		if (!isGamePlayInstalled()) {
			LoginInterractiveView();
			return;
		}
		GoogleSignInClient signInClient = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(),
				GameSignInOptions);
		signInClient.silentSignIn().addOnCompleteListener(GameRuntime.getCurrentActivity(),
				new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
						String debugStr = "";
						if (task.isSuccessful()) {
							GoogleSignInAccount googleaccount = task.getResult();
							firebaseAuthWithPlayGames(googleaccount);
							debugStr = "login new account finish !!!";
						} else {
							task.getException().printStackTrace();
							LoginGPGameView();
							debugStr = "login new account fail start normal signin !!!";
						}
						Log.d("GoogleS", debugStr);
					}
				});
	}

	/**
	 * Interactive sign-in with the default options under RC_SIGN_IN. Only the options differ from
	 * LoginGPGameView.
	 */
	public void LoginInterractiveView() { //弹出权限确认视图
		Log.d("Google Signin", "Slient SignFail fail, Start Interactive View");
		GoogleSignInClient signInClient = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(), DefaultSignInOptions);
		Intent signInIntent = signInClient.getSignInIntent();
		GameRuntime.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Interactive sign-in with the games options. Its RC_SIGN_IN result is not dispatched in
	 * onActivityResultPlatform.
	 */
	public void LoginGPGameView() {
		Log.d("Google Signin", "Slient SignFail fail, Start LoginGPGameView ");
		GoogleSignInClient signInClient = GoogleSignIn.getClient(GameRuntime.getCurrentActivity(), GameSignInOptions);
		Intent signInIntent = signInClient.getSignInIntent();
		GameRuntime.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Builds the Firebase credential from the account's ID token. snsid is captured before the
	 * async call so the listener can report the Google id next to the Firebase uid.
	 */
	public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		Log.d("FirebaseAuth", "firebaseAuthWithGoogle:" + acct.getId());
		String snsid = acct.getId();
		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.signInWithCredential(credential).addOnCompleteListener(GameRuntime.getCurrentActivity(),
				new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						// A failed task sends nothing to the script layer and writes no
						// preferences.
						if (task.isSuccessful()) {
							// Sign in success, update UI with the signed-in user's information
							Log.d("FirebaseAuth", "signInWithCredential:success");
							FirebaseUser user = auth.getCurrentUser();
							String email = user.getEmail();
							String callbackResult = "";
							String displayName = user.getDisplayName();
							String uid = user.getUid();
							String phone = user.getPhoneNumber();
							String photoUrl = user.getPhotoUrl().getPath();
							try {
								JSONObject profileobj = new JSONObject();
								profileobj.put("pfuid", uid);
								profileobj.put("snsid", snsid);
								profileobj.put("deviceId", "");
								profileobj.put("platform",SNS_GOOGLEPLAY);
								profileobj.put("name", displayName);
								profileobj.put("photo", photoUrl);
								profileobj.put("email", email);
								profileobj.put("phone", phone);
								profileobj.put("encoded", "1");

								callbackResult = profileobj.toString();
							} catch (Exception e1) {
								e1.printStackTrace();
								callbackResult = uid;
							}

							RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, callbackResult, "");
							SharedPreferences.Editor editor = localCache.edit();
							// Here device_id becomes the Firebase uid, not the Google account id
							// that LoginSuccess stores.
							editor.putString(UUID_KEY, uid);
							editor.putString(UUID_TYPE_KEY, "BindGoogle");
							editor.putString(GUEST_MODE_KEY, "0");
							editor.commit();

							if (GoogleSignIn.hasPermissions(acct, Games.SCOPE_GAMES_LITE)) {
								GamesClient gamesClient = Games.getGamesClient(GameRuntime.getCurrentActivity(), acct);
								gamesClient.setViewForPopups(GameRuntime.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
							}
						}
					}
				});
	}

	/**
	 * Reached from LoginPF and from a successful silent sign-in. Its JSON has the same fields as
	 * firebaseAuthWithGoogle except "snsid".
	 */
	public void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
		Log.d("FirebaseAuth", "firebaseAuthWithPlayGames:" + acct.getId());
		String serverauthCode = acct.getServerAuthCode();
		// Firebase is given only the server auth code here, not the ID token.
		AuthCredential credential = PlayGamesAuthProvider.getCredential(serverauthCode);
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		auth.signInWithCredential(credential).addOnCompleteListener(GameRuntime.getCurrentActivity(),
				new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							// Sign in success, update UI with the signed-in user's information
							Log.d("FirebaseAuth", "signInWithCredential:success");
							FirebaseUser user = auth.getCurrentUser();
							String email = user.getEmail();
							String callbackResult = "";
							String displayName = user.getDisplayName();
							String uid = user.getUid();
							String phone = user.getPhoneNumber();
							String photoUrl = user.getPhotoUrl().getPath();
							try {
								JSONObject profileobj = new JSONObject();
								profileobj.put("pfuid", uid);
								profileobj.put("deviceId", "");
								profileobj.put("platform",SNS_GOOGLEPLAY);
								profileobj.put("name", displayName);
								profileobj.put("encoded", "1");
								profileobj.put("email", email);
								profileobj.put("phone", phone);
								profileobj.put("photo", photoUrl);

								callbackResult = profileobj.toString();
							} catch (Exception e1) {
								e1.printStackTrace();
								callbackResult = uid;
							}
							RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, callbackResult, "");
							SharedPreferences.Editor editor = localCache.edit();
							editor.putString(UUID_KEY, uid);
							editor.putString(UUID_TYPE_KEY, "BindGoogle");
							editor.putString(GUEST_MODE_KEY, "0");
							editor.commit();

							if (GoogleSignIn.hasPermissions(acct, Games.SCOPE_GAMES_LITE)) {
								GamesClient gamesClient = Games.getGamesClient(GameRuntime.getCurrentActivity(), acct);
								gamesClient.setViewForPopups(GameRuntime.getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content));
							}
						}
					}
				});
	}

	CallbackManager callbackManager;
	/**
	 * Created anew for each interactive Facebook login. Once it is non-null,
	 * onActivityResultPlatform forwards every activity result to it.
	 */
	CallbackManager fbCallbackManager;

	/**
	 * Always returns 1.
	 */
	public int getRealNameStatus(){
		return 1;
	}

	/**
	 * Same id rule as getDeviceIdCache: the Android id, or the fallback id when the Android id is
	 * blank.
	 */
	public String getRealDeviceID(){
		String deviceid = DeviceIdUtil.getAndroidId(GameRuntime.getAppContext()); //设备唯一码
		if (deviceid.trim().isEmpty()) {
			deviceid = DeviceIdUtil.getFallbackId(GameRuntime.getAppContext());
		}
		Log.d("PlatformHelper","deviceId  android id=="+deviceid);
		return deviceid;

	}

	public void loginFB() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// An unexpired current token skips the login UI and goes straight to Firebase.
		if (accessToken != null && !accessToken.isExpired())
		{
			handleFacebookAccessToken(accessToken);
		}else {
			// Each interactive attempt makes a new callback manager and registers a new callback
			// with the shared LoginManager.
			fbCallbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onError(FacebookException error) {
					Log.e("PlatformHelper", "登录错误");
					// Error and cancel both send an empty result with a message. For example, an
					// error whose localized message is "timeout" produces "bind failed timeout".
					RGCocosCallbackHelper.PFLoginCallBackNew(SNS_FACEBOOK, "", "bind failed " + error.getLocalizedMessage());
				}

				@Override
				public void onSuccess(LoginResult loginResult) {
					handleFacebookAccessToken(loginResult.getAccessToken());
				}

				@Override
				public void onCancel() {
					Log.e("PlatformHelper", "登录取消");
					RGCocosCallbackHelper.PFLoginCallBackNew(SNS_FACEBOOK, "", "bind canceled by user");
				}
			});
			// Logs out first so that the read-permission request starts from no Facebook session.
			LoginManager.getInstance().logOut();
			LoginManager.getInstance().logInWithReadPermissions(GameRuntime.getCurrentActivity(), Arrays.asList(
					"gaming_profile", "email"));
		}
	}

	//登录FB获取Token再关联到Firebase
	private void handleFacebookAccessToken(AccessToken accessToken) {
		// Exchanges the Facebook token for a Firebase credential. On success, the callback is
		// tagged SNS_FACEBOOK, while the JSON "platform" field and the stored id type carry the
		// Google values "googleplay" and "BindGoogle".
		FirebaseAuth auth = FirebaseAuth.getInstance();
		AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
		auth.signInWithCredential(credential).addOnCompleteListener(GameRuntime.getCurrentActivity(), new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				// On failure it only logs, and the script layer gets no callback.
				if (task.isSuccessful()) {
					// Sign in success, update UI with the signed-in user's information
					Log.d("PlatformHelper", "signInWithCredential:success");
					FirebaseUser user = auth.getCurrentUser();
					String email = user.getEmail();
					String callbackResult = "";
					String displayName = user.getDisplayName();
					String uid = user.getUid();
					String phone = user.getPhoneNumber();
					String photoUrl = user.getPhotoUrl().getPath();
					try {
						JSONObject profileobj = new JSONObject();
						profileobj.put("pfuid", uid);
						profileobj.put("deviceId", "");
						profileobj.put("platform",SNS_GOOGLEPLAY);
						profileobj.put("name", displayName);
						profileobj.put("encoded", "1");
						profileobj.put("email", email);
						profileobj.put("phone", phone);
						profileobj.put("photo", photoUrl);
						callbackResult = profileobj.toString();
					} catch (Exception e1) {
						e1.printStackTrace();
						callbackResult = uid;
					}
					RGCocosCallbackHelper.PFLoginCallBackNew(SNS_FACEBOOK, callbackResult, "");
					SharedPreferences.Editor editor = localCache.edit();
					editor.putString(UUID_KEY, uid);
					editor.putString(UUID_TYPE_KEY, "BindGoogle");
					editor.putString(GUEST_MODE_KEY, "0");
					editor.commit();
				} else {
					// If sign in fails, display a message to the user.
					Log.w("PlatformHelper", "signInWithCredential:failure", task.getException());
				}
			}
		});
	}

	/**
	 * The host activity has to forward its results here. The Facebook manager sees every request
	 * code first, and only RC_SIGN_IN_SNS then goes on to the Google handling.
	 */
	public void onActivityResultPlatform(int requestCode, int resultCode, Intent data) {
		if (fbCallbackManager != null) {
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == RC_SIGN_IN_SNS) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSNSResult(task);
		}

	}

	/**
	 * getResult(ApiException.class) rethrows a failed sign-in as ApiException. Its status code
	 * goes to the script layer; for example, status 7 yields "bind failed 7". A success continues
	 * into firebaseAuthWithGoogle.
	 */
	private static void handleSNSResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			PlatformHelper.getInstance().firebaseAuthWithGoogle(account);

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
			RGCocosCallbackHelper.PFLoginCallBackNew(SNS_GOOGLEPLAY, "", "bind failed " + e.getStatusCode());
		}
	}

	/**
	 * Keeps a three-state string in the preferences: "-1" means unknown, "1" means installed and
	 * "0" means not installed. Only the first call probes the package manager, so installing or
	 * removing the app later is not seen.
	 */
	public static boolean isGamePlayInstalled() {
		String isInstalled = localCache.getString(PlatformHelper.INSTALL_STATE_KEY, "-1");
		if (!isInstalled.equals("-1")) {
			return isInstalled.equals("1");
		}
		boolean state = false;
		try {
			PackageManager pm = GameRuntime.getAppContext().getPackageManager();
			Intent i = pm.getLaunchIntentForPackage("com.google.android.play.games");
			// A launch intent exists only if the Play Games package is installed and launchable,
			// and any exception during the probe counts as not installed.
			if (i != null) {
				state = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = localCache.edit();
		editor.putString(PlatformHelper.INSTALL_STATE_KEY, state ? "1" : "0");
		editor.commit();
		return state;
	}

	/**
	 * The market: URI needs a store app; if none handles it, the web page is opened instead. An
	 * error from that second start is not caught. Both start from the application context, so they
	 * open in a new task.
	 */
	public static void openStore() {
		try {
			GameRuntime.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException anfe) {
			GameRuntime.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
