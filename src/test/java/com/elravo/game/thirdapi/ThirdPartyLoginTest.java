/*
 * Drives each login through the real LoginPageNode on a PageHost bound to SdkServer, then plays
 * the vendor SDK's answer. For most platforms the answer goes into the shared LifeCycleManager;
 * for WeChat a signed response is delivered by launching the entry activity. A second step per
 * test calls login straight on a platform object with a Recorder and answers a cancel to read the
 * error code. Order matters: the server channel is switched on and any required app is installed
 * before the page opens, because the page decides then which channels to offer.
 */
package com.elravo.game.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.network.KeyValuePair;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.flows.login.LoginPageNode;
import com.elravo.game.ui.PageHost;
import com.elravo.stubs.server.SdkServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.FacebookLoginResults;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.vk.sdk.VKServiceActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Each vendor login from the login page: the tapped platform hands over to its SDK (an activity
 * started), the SDK's own result comes back through the page's LifeCycleManager, and LoginQuest
 * logs the platform account in at the stand-in server; a cancel ends in the platform's cancel code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThirdPartyLoginTest.ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class ThirdPartyLoginTest {

    /** A device with Play services: the availability check answers SUCCESS. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        /**
         * Both overloads are shadowed so either form of the availability check sees Play services
         * as present.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Records the error a platform hands LoginFlowNode. */
    static final class Recorder implements LoginCallback2 {
        /**
         * Last error passed to onError. It stays null until a platform reports one, so cancelCode
         * throws a NullPointerException if no error arrives.
         */
        ApiError error;

        /**
         * Success callbacks are ignored because these tests only read the error a cancel produces.
         */
        @Override
        public void onSuccess(ArrayList<KeyValuePair> extraParams) {
        }

        @Override
        public void onSuccess(String externalUserProfile) {
        }

        @Override
        public void onError(ApiError apiError) {
            error = apiError;
        }
    }

    private SdkServer server;
    private Activity activity;
    /**
     * Passed to the LoginPageNode, so results the tests feed into it reach the platform that
     * started the SDK.
     */
    private LifeCycleManager lifeCycleManager;

    @Before
    public void setUp() {
        server = new SdkServer();
        // A new manager per test, so no listener registered in an earlier test is in it.
        lifeCycleManager = new LifeCycleManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the login page with the platform's channel on (the page offers it only when
     * ThirdPartyUtils finds the SDK and its settings), accepts the terms and taps its button.
     */
    private FlowResult[] loginFromPage(LoginType type) {
        // Server channel names are the enum names in lower case, so LoginType.GOOGLE turns on
        // "google". Locale.ROOT keeps the lowering the same under any default locale.
        server.setChannel(type.name().toLowerCase(Locale.ROOT), true);
        PageHost host = new PageHost(server, R.layout.noah_game__login, FlowScene.LOGIN);
        activity = host.activity;
        // One-element array so the anonymous callback can store the result; it stays null until
        // onFinish runs.
        final FlowResult[] result = new FlowResult[1];
        new LoginPageNode(host.activity, lifeCycleManager, FlowScene.LOGIN).start(new FlowCallback() {
            @Override
            public void onFinish(Node node, FlowResult flowResult) {
                result[0] = flowResult;
            }

            @Override
            public void onUpdate(Node node, FlowResult flowResult) {
            }
        });
        PageHost.idle();
        ((CheckBox) host.view(R.id.noah_game__checkbox)).setChecked(true);
        // The button is found by its visible label, taken from the platform's own getName, so the
        // label and the lookup cannot drift apart.
        String label = LoginPlatformFactory.create(type, FlowScene.LOGIN, null).getName(activity);
        View button = button(host.view(R.id.noah_game__channels), label);
        if (button == null) {
            // Past the first buttons the home page shows "More", which lists every channel.
            host.click(button(host.view(R.id.noah_game__channels), host.string(R.string.noah_game__login_channel_more)));
            button = button(host.view(R.id.noah_game__channel_login_more_items), label);
        }
        // Fails with the label when neither the home rows nor the More list shows the platform.
        assertNotNull("the login page does not offer " + label, button);
        host.click(button);
        // Returned before the login finishes; each test then feeds the SDK's answer, and loggedIn
        // waits for the result.
        return result;
    }

    /**
     * Scans only the RecyclerView's current children, which are the rows laid out right now; a row
     * not laid out is not found, and null is returned.
     */
    private static View button(RecyclerView channels, String label) {
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView text = channels.getChildAt(i).findViewById(R.id.noah_game__channel_text);
            // contentEquals compares characters with any CharSequence, so styled text in the row
            // still matches a plain label.
            if (text != null && label.contentEquals(text.getText())) {
                return channels.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the page's login to finish and checks the server logged in an account bound to the platform. */
    private static void loggedIn(final FlowResult[] result, LoginType type) {
        // Blocks until onFinish has stored a result.
        PageHost.waitFor(() -> result[0] != null);
        // On failure the message carries the error's code and reason; on success the message is
        // empty.
        assertTrue(result[0].isSuccess() ? "" : result[0].getError().getCode() + " " + result[0].getError().getReason(), result[0].isSuccess());
        User user = (User) result[0].getData();
        assertNotNull(user.uid);
        // The first bound type must be the tapped platform's code, tying the new account to that
        // platform.
        assertEquals(type.code, user.boundTypes[0]);
    }

    /** An app the page asks for before it offers a platform (QQ, WeChat, VK). */
    private static void install(String packageName, Signature signature) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // A null signature leaves signatures null, for apps the page checks by package name only.
        app.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private IntentForResult handedOver() {
        // Takes the next activity started for a result; each call consumes one, so a later login
        // must start its own.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the SDK started nothing", started);
        return started;
    }

    /** Starts a login straight on the platform and answers it as its SDK answers a cancel. */
    private static int cancelCode(BaseLoginPlatform platform, Activity activity, int requestCode) {
        Recorder recorder = new Recorder();
        platform.login(activity, recorder);
        // The cancel goes straight to the platform's own listener with a null intent, bypassing
        // the page's LifeCycleManager.
        platform.lifeCycleListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        return recorder.error.getCode();
    }

    @Test
    public void google() throws Exception {
        FlowResult[] result = loginFromPage(LoginType.GOOGLE);
        // The availability check passes because the shadow above reports SUCCESS.
        assertTrue(ThirdPartyUtils.isAvailable(activity, LoginType.GOOGLE, "games"));
        IntentForResult started = handedOver();
        // The Google platform starts its sign-in with request code 32. The same code carries the
        // answer and the cancel below.
        assertEquals(32, started.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());

        // What SignInHubActivity hands back: the signed-in account with a server auth code.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-user-1")
                .put("serverAuthCode", "4/auth-code-1").put("displayName", "Player One")
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", "g-user-1")
                .put("grantedScopes", new JSONArray().put("profile")).toString());
        // The intent holds the account and a success status, under the extra names the sign-in
        // result is read from.
        lifeCycleManager.onActivityResult(32, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        loggedIn(result, LoginType.GOOGLE);

        // A cancel from Google ends in 10012, as Facebook's does; WeChat, VK, Line, Twitter and QQ
        // give 10011.
        assertEquals(10012, cancelCode(new GoogleLoginPlatform(FlowScene.LOGIN), activity, 32));
    }

    @Test
    public void facebook() throws Exception {
        // Android creates the SDK's init provider from the manifest before the app runs.
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.elravo.game.FacebookInitProvider");
        }
        FlowResult[] result = loginFromPage(LoginType.FACEBOOK);
        IntentForResult started = handedOver();
        // The SDK starts its own FacebookActivity inside the app rather than an outside app.
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());

        // An access token for the application id the SDK read when it was initialized.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // tokenResult builds the result intent for the started request carrying that token,
        // delivered under the started request code.
        lifeCycleManager.onActivityResult(started.requestCode, Activity.RESULT_OK,
                FacebookLoginResults.tokenResult(started.intent, token));
        loggedIn(result, LoginType.FACEBOOK);

        FacebookLoginPlatform platform = new FacebookLoginPlatform(FlowScene.LOGIN);
        assertEquals(10012, cancelCode(platform, activity, started.requestCode));
        // A second login on the same platform answers its own caller.
        assertEquals(10012, cancelCode(platform, activity, started.requestCode));
    }

    @Test
    public void wechat() throws Exception {
        // WeChat must be installed with the certificate the SDK accepts before the page opens, or
        // the channel is not offered.
        installWeChat();
        FlowResult[] result = loginFromPage(LoginType.WECHAT);
        // WeChat is launched with a plain startActivity, not for a result; its answer comes back
        // through WeChatEntryActivity instead.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req();
        // Reads the auth request back from the sent extras to check its scope and reuse its state.
        req.fromBundle(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // The reply carries the request's own state and an OK code with an auth code.
        answerFromWeChat(req.state, BaseResp.ErrCode.ERR_OK, "wx-code-1");
        loggedIn(result, LoginType.WECHAT);

        Recorder recorder = new Recorder();
        // The second login is made directly on a new WechatLoginChannel, and its cancel reuses the
        // first request's state.
        new WechatLoginChannel(FlowScene.LOGIN).login(activity, recorder);
        answerFromWeChat(req.state, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(10011, recorder.error.getCode());
    }

    @Test
    public void vk() throws Exception {
        // VK's app is installed without a signature so the page offers VK.
        install("com.vkontakte.android", null);
        FlowResult[] result = loginFromPage(LoginType.VK);
        IntentForResult started = handedOver();
        // VK's own activity reads the token that VK's sign-in hands it, then answers the game.
        VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, started.intent).create().get();
        // Hands VK's activity the sign-in answer as a form-encoded token string in the
        // extra-token-data extra.
        vk.onActivityResultPublic(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("extra-token-data", "access_token=vk-token-1&user_id=7001&expires_in=0"));
        // Whatever result VKServiceActivity set on itself is relayed to the game under the same
        // request code.
        lifeCycleManager.onActivityResult(started.requestCode, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        loggedIn(result, LoginType.VK);

        VkLogin platform = new VkLogin(FlowScene.LOGIN);
        Recorder recorder = new Recorder();
        // This login starts VKServiceActivity again, so the cancel passes through a fresh VK
        // activity before reaching the platform's own listener.
        platform.login(activity, recorder);
        started = handedOver();
        vk = Robolectric.buildActivity(VKServiceActivity.class, started.intent).create().get();
        vk.onActivityResultPublic(started.requestCode, Activity.RESULT_CANCELED, null);
        platform.lifeCycleListener.onActivityResult(started.requestCode, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        assertEquals(10011, recorder.error.getCode());
    }

    @Test
    public void line() throws Exception {
        FlowResult[] result = loginFromPage(LoginType.LINE);
        IntentForResult started = handedOver();
        // The Line platform starts its login with request code 91, which the answer and the cancel
        // below reuse.
        assertEquals(91, started.requestCode);
        // The Line activity is started with the channel id the app is set up with.
        assertEquals("line_example_channel_id", started.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        // The answer carries only a Line user id.
        lifeCycleManager.onActivityResult(91, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, "U-line-1"));
        loggedIn(result, LoginType.LINE);

        assertEquals(10011, cancelCode(new LineLogin(FlowScene.LOGIN), activity, 91));
    }

    @Test
    public void twitter() throws Exception {
        FlowResult[] result = loginFromPage(LoginType.TWITTER);
        IntentForResult started = handedOver();
        // The Twitter activity is started with the app's consumer key.
        assertEquals("twitter_example_consumer_key", started.intent.getStringExtra(TwitterAuthClient.EXTRA_CONSUMER_KEY));
        lifeCycleManager.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, 9001L));
        loggedIn(result, LoginType.TWITTER);

        // The cancel uses the request code the page's Twitter login started with.
        assertEquals(10011, cancelCode(new TwitterLogin(FlowScene.LOGIN), activity, started.requestCode));
    }

    @Test
    public void qq() throws Exception {
        install("com.tencent.mobileqq", null);
        FlowResult[] result = loginFromPage(LoginType.QQ);
        IntentForResult started = handedOver();
        // QQ's login is started with request code 11101, reused for the answer and the cancel.
        assertEquals(11101, started.requestCode);
        assertEquals("qq_example_app_id", started.intent.getStringExtra(Tencent.EXTRA_APP_ID));
        // The answer carries only the QQ open id.
        lifeCycleManager.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_OPENID, "qq-open-1"));
        loggedIn(result, LoginType.QQ);

        assertEquals(10011, cancelCode(new QqLogin(FlowScene.LOGIN), activity, 11101));
    }

    /**
     * Installs the WeChat app as the OpenSDK checks it: package com.tencent.mm signed with the
     * certificate the SDK carries (read from the SDK's own class file).
     */
    private void installWeChat() throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        // ISO-8859-1 maps each byte to one char, so the class file's bytes come through unchanged
        // as a string the pattern can search.
        Matcher cert = Pattern.compile("3082[0-9a-f]{600,}").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        // Fails here if the class holds no such run.
        assertTrue(cert.find());
        // Signature(String) takes the certificate as a hex string.
        install("com.tencent.mm", new Signature(cert.group()));
    }

    /** What WeChat sends back to <package>.wxapi.WXEntryActivity after an auth request. */
    private void answerFromWeChat(String state, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // The response is written into a Bundle the way the SDK writes it.
        resp.toBundle(bundle);
        // The content names the app id held by WechatLoginChannel's relay singleton; the same
        // string goes into the _mmessage_checksum value below.
        String content = "weixin://sendresp?appid=" + WechatLoginChannel.CallbackRelay.SingletonHolder.INSTANCE.appId;
        // Addresses the app's own wxapi.WXEntryActivity. The extras name WeChat as the sender and
        // carry the response type, the content and SDK version, and, as _mmessage_checksum, the
        // value returned for content, SDK_INT and the sender package.
        Intent intent = new Intent()
                .setClassName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Only the create step is run on the entry activity; the cancel case reads the recorder
        // right after this returns.
        Robolectric.buildActivity(WeChatEntryActivity.class, intent).create();
    }
}
