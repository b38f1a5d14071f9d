/*
 * Robolectric tests that launch the game activity through AppLauncher and check how it handles
 * ads, analytics events, purchases and added views, mostly by matching ShadowLog entries. Each
 * test drives a freshly launched activity through its public methods or listener callbacks. It
 * then reads the lines under "bass", where each ad callback is logged as "adCallback <name>", and
 * under "SPA Activity", where parsed event parameters appear. Ad loads fail later on the main
 * looper, so results that follow a load are awaited with waitFor rather than asserted at once.
 */
package com.selrorio;

import static com.selrorio.AppLauncher.logged;
import static com.selrorio.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.gamehouse.ghsdk.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.selrorio.ss1.SPAActivity;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SPAActivityTest {

    private SPAActivity activity;

    @Before
    public void launch() throws Exception {
        activity = (SPAActivity) new AppLauncher().launch();
        // Cleared after launch so that the counts see only what the test itself causes, not lines
        // written while the activity started.
        ShadowLog.clear();
    }

    private static int count(String tag, Predicate<String> message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (message.test(item.msg))
                count++;
        return count;
    }

    private static int adCallbacks(String name) {
        // Matches the whole message, so one callback name is never counted inside a longer one.
        return count("bass", message -> message.equals("adCallback " + name));
    }

    private static int parsedParams() {
        return count("SPA Activity", message -> message.startsWith("Event param "));
    }

    /**
     * Each name must have reached the game exactly once; the name doubles as the assertion's
     * failure message.
     */
    private void assertEachOnce(String... names) {
        for (String name : names)
            assertEquals(name, 1, adCallbacks(name));
    }

    @Test
    public void rewardedAdRequestWithoutAnAdReloadsAndEachCallbackReachesTheGame() throws Exception {
        activity.trackEvent("x", "", "rew_ad");
        // One failed-load callback must be logged by the time trackEvent returns, and waitFor then
        // expects a second from the load the activity starts again after that failure.
        assertEquals(1, adCallbacks("onRewardedVideoAdFailedToLoad"));
        assertTrue(waitFor(() -> adCallbacks("onRewardedVideoAdFailedToLoad") == 2));

        activity.onRewarded(null);
        activity.onRewardedVideoAdLeftApplication();
        activity.onRewardedVideoStarted();
        activity.onRewardedVideoAdClosed();
        // The started callback is expected under the name onRewardedVideoAdStarted, which differs
        // from the method's name.
        assertEachOnce("onRewarded", "onRewardedVideoAdLeftApplication", "onRewardedVideoAdStarted", "onRewardedVideoAdClosed");
        // A third failure shows that closing the ad starts another load, which fails like the
        // others.
        assertTrue(waitFor(() -> adCallbacks("onRewardedVideoAdFailedToLoad") == 3));
    }

    @Test
    public void adFlagsFollowTheLastRewardedCallback() {
        assertFalse(activity.IsAdAvailable());
        assertTrue(activity.DidAdFailToLoad());
        activity.onRewardedVideoAdLoaded();
        assertTrue(activity.IsAdAvailable());
        assertFalse(activity.DidAdFailToLoad());
        activity.onRewardedVideoAdOpened();
        assertFalse(activity.IsAdAvailable());
        assertFalse(activity.DidAdFailToLoad());
        assertEachOnce("onRewardedVideoAdLoaded", "onRewardedVideoAdOpened");
    }

    @Test
    public void interstitialCallbacksReachTheGameAndAClosedAdLoadsAgain() throws Exception {
        activity.trackEvent("x", "", "int_ad");
        // Drains posted main-looper tasks first, so the empty log still holds after any queued
        // callbacks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("bass").isEmpty());

        // No getter exposes the listener, so private fields are read to reach the one the activity
        // registered.
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "mInterstitialAd");
        AdListener listener = ReflectionHelpers.getField(interstitial, "mAdListener");
        listener.onAdLoaded();
        listener.onAdOpened();
        listener.onAdLeftApplication();
        listener.onAdClosed();
        assertEachOnce("onAdLoaded", "onAdOpened", "onAdLeftApplication", "onAdClosed");
        // Closing starts a new load, and its posted failure must be the first one the game hears
        // of.
        assertTrue(waitFor(() -> adCallbacks("onAdFailedToLoad") == 1));
    }

    @Test
    public void eventsReachFacebookApptentiveAndAppsFlyer() throws Exception {
        activity.trackEvent("first5levels", "", "facebook");
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_level_achieved\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"fb_level\":\"5\""));

        activity.trackEvent("LevelUp", "a=b", "apptentive");
        activity.trackEvent("show_message_center", "", "apptentive");
        assertTrue(logged("Apptentive", "engage LevelUp"));
        assertTrue(logged("Apptentive", "showMessageCenter"));

        // A key starting with '#' is parsed as an integer; in "name=a=b" the pieces after the key
        // are joined without '=', giving "ab".
        activity.trackEvent("level", "#score=12;name=a=b", "appsflyer");
        assertTrue(logged("SPA Activity", "Integer parse: score value: 12"));
        assertTrue(logged("SPA Activity", "Event param name = ab"));
        assertTrue(waitFor(() -> logged("AppsFlyer_4.8.13", "caching request")));
    }

    @Test
    public void parameterParsingSkipsPiecesWithoutValuesAndJoinsExtraPieces() {
        // Traced: "plain" and "empty=" carry no value and the empty piece between ";;" is dropped;
        // "k=v=w=z" gives key k with value "vwz"; "#n=-7" parses to -7, sign included.
        activity.trackEvent("e", "plain;empty=;;k=v=w=z;#n=-7", "appsflyer");
        assertEquals(2, parsedParams());
        assertTrue(logged("SPA Activity", "Event param k = vwz"));
        assertTrue(logged("SPA Activity", "Integer parse: n value: -7"));
        try {
            // A '#' value that is not a number must throw NumberFormatException out of trackEvent
            // instead of being skipped.
            activity.trackEvent("e", "#n=twelve", "appsflyer");
            fail("a '#' value must be an integer");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void adAndLevelLocationsReturnBeforeParsing() {
        // The first three calls must return before their parameters are read, or "#n=twelve" would
        // throw as in the parsing test; only the fourth, a plain Facebook event, parses "k=v".
        activity.trackEvent("x", "#n=twelve", "rew_ad");
        activity.trackEvent("x", "#n=twelve", "int_ad");
        activity.trackEvent("first5levels", "#n=twelve", "facebook");
        activity.trackEvent("other", "k=v", "facebook");
        assertEquals(1, parsedParams());
        assertTrue(logged("SPA Activity", "Event param k = v"));
    }

    @Test
    public void purchaseReachesAppsFlyerValidationFacebookAndApptentive() throws Exception {
        activity.trackPurchase("signature", "{}", "1.99", "USD", "chapter2");
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"fb_currency\":\"USD\""));
        assertTrue(logged("Apptentive", "engage ChapterPurchased"));
        // Validation of this purchase must eventually log its failure callback.
        assertTrue(waitFor(() -> logged("SPA Activity", "onValidateInAppFailure called")));
    }

    @Test
    public void addedViewsShowOneAtATimeInAPopupThatTheGameHouseButtonCloses() {
        // Adding a GameHouse button after another view must leave the button as the content
        // frame's only child, with that frame shown in a popup.
        View first = new View(activity);
        View button = new FloatingActionButton(activity);
        activity.addContentView(first, new ViewGroup.LayoutParams(10, 10));
        activity.addContentView(button, new ViewGroup.LayoutParams(10, 10));

        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        assertSame(frame, button.getParent());
        assertEquals(1, frame.getChildCount());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertSame(frame, popup.getContentView());

        // Removing the button must both dismiss the popup and leave the frame empty.
        frame.removeView(button);
        assertFalse(popup.isShowing());
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void printViewHierarchyLogsEachViewUnderItsParent() {
        FrameLayout root = new FrameLayout(activity);
        FrameLayout child = new FrameLayout(activity);
        child.addView(new View(activity));
        root.addView(child);
        // Logs one line per view below the root under tag "x", two here. Each line extends its
        // parent's line, so the nested view's line holds the whole path, and -1 is the id of a
        // view with none set.
        SPAActivity.printViewHierarchy(root, "root");
        assertEquals(2, ShadowLog.getLogsForTag("x").size());
        assertTrue(logged("x", "root | [0/0] FrameLayout -1 | [0/0] View -1"));
    }
}
