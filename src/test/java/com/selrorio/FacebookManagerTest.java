/*
 * Drives the FacebookManager of a fully launched activity under Robolectric. It checks login,
 * implicit login, friends, sharing and analytics through the activities the manager starts and the
 * log lines the SDK and the manager write. Both error callbacks feed one counter, so each test can
 * count failures. The static access token is cleared after every test.
 */
package com.selrorio;

import static com.selrorio.AppLauncher.logged;
import static com.selrorio.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    private final AppLauncher launcher = new AppLauncher();
    private SelrorioActivity activity;
    private FacebookManager facebook;
    /**
     * Shared by the login and friends error callbacks. A friends success adds 100 to it, so a
     * success and a failure stay distinguishable.
     */
    private int errors = 0;

    @Before
    public void launch() throws Exception {
        activity = (SelrorioActivity) launcher.launch();
        facebook = activity.getFacebookManager();
        facebook.SetLoginErrorCallback(() -> errors++);
        facebook.SetGetFriendsErrorCallback(() -> errors++);
        // Clears the launch-time logs, so the logged checks see only what the test itself caused.
        ShadowLog.clear();
    }

    @After
    public void forgetToken() {
        AccessToken.setCurrentAccessToken(null); // the SDK keeps it in a static, across tests
    }

    private static void signInWithToken() throws InterruptedException {
        setToken();
        // Token changes reach the manager through the SDK's tracker, which logs this line; waiting
        // for it makes the token visible before the test goes on.
        waitFor(() -> logged("AccessTokenTracker", "AccessTokenChanged"));
    }

    private static void setToken() {
        // The token is valid for one hour (3,600,000 ms) from now, so it does not expire during
        // the test.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "user", Arrays.asList("public_profile"),
                null, null, null, new Date(System.currentTimeMillis() + 3600000), null));
    }

    @Test
    public void loginStartsFacebookActivity() {
        facebook.Login();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Starting the login screen alone triggers no error callback.
        assertEquals(0, errors);
    }

    @Test
    public void implicitLoginNeedsATokenAndAFailedUserInfoRequestReachesTheErrorCallback() throws Exception {
        assertFalse(facebook.TryImplicitLogin());
        signInWithToken();
        assertTrue(facebook.TryImplicitLogin());
        // The user info request that implicit login starts is expected to fail here. It reaches
        // the error callback exactly once and leaves the user info string empty.
        assertTrue(waitFor(() -> errors == 1));
        assertEquals("", facebook.GetUserInfoString());

        facebook.Logout();
        // The token is not gone immediately after Logout, so the test polls until implicit login
        // fails again.
        assertTrue(waitFor(() -> !facebook.TryImplicitLogin()));
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void aDestroyedActivityStopsFollowingTheToken() {
        launcher.controller.pause().stop().destroy();
        // Once the activity is destroyed, a token set afterwards is expected not to reach the
        // manager.
        setToken();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(facebook.TryImplicitLogin());
    }

    @Test
    public void friendsWithoutATokenReachTheErrorCallbackAndWithOneRequestThem() throws Exception {
        facebook.GetFriends();
        // Without a token the request fails before any network call; one idle of the main looper
        // delivers both the error callback and the log line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors);
        assertTrue(logged("FacebookManager", "Cannot get friends, not logged in"));

        signInWithToken();
        facebook.SetGetFriendsSuccessCallback(friends -> errors += 100);
        facebook.GetFriends();
        assertTrue(waitFor(() -> logged("FacebookManager", "GetFriends - onCompleted")));
        assertTrue(logged("FacebookSDK.Request", "me/friends"));
    }

    @Test
    public void sharingOpensFacebookDialogsAndTheInviteReadsItsLinks() throws Exception {
        facebook.PostPicture(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "message", "ref");
        // Without a token, posting a picture opens nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        signInWithToken();
        facebook.ShareOpenGraphStory("app", "level", "beat", "Title", "Desc", "https://example.com/i.png");
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        facebook.PostPicture(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "message", "ref");
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        facebook.ShowInvite();
        shadowOf(Looper.getMainLooper()).idle();
        // The invite reads its links; no log line containing "missing" may appear.
        assertFalse(logged("FacebookManager", "missing"));
    }

    @Test
    public void analyticsReachAppEventsAndAnEmptyEventNameIsRefused() throws Exception {
        // The manager refuses an empty event name before it reaches the app events logger.
        facebook.logEvent("", facebook.createBundle());
        assertTrue(logged("FacebookManager", "Event name is not specified"));
        assertFalse(logged("FacebookSDK.AppEvents", "Created app event"));

        Bundle bundle = facebook.createBundle();
        bundle.putString("stage", "3");
        facebook.logEvent("stage_done", bundle);
        // A null parameter bundle is accepted and still produces an event.
        facebook.logEvent("plain", null);
        facebook.logPurchase(2.5f, "EUR", "gems");
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"stage_done\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"stage\":\"3\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"plain\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"fb_currency\":\"EUR\",\"Name\":\"gems\""));

        facebook.postAchievement("first_win");
        // The achievement post is a graph request run on a background task, hence the wait.
        assertTrue(waitFor(() -> logged("com.facebook.GraphRequestAsyncTask", "graphPath: /me/achievements")));
    }
}
