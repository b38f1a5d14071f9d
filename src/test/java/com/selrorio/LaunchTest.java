/*
 * Launches the whole app as Android would and checks the start-up path. The splash hands over to
 * the game activity, and the expansion check either reports that data is ready or ends in a
 * closing dialog. Downloader states and progress map to activity results, and lifecycle calls and
 * activity results reach registered clients in order. Results are read from shown dialogs, started
 * intents and log lines.
 */
package com.selrorio;

import static com.selrorio.AppLauncher.logged;
import static com.selrorio.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.selrorio.ss1.SPAActivity;
import com.selrorio.ss1.SplashActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AppLauncher launcher = new AppLauncher();

    @Test
    public void splashStartsTheGameActivityThatComesUpWithItsServices() throws Exception {
        SPAActivity activity = (SPAActivity) launcher.launch();

        assertEquals(SplashActivity.class, launcher.activities.get(0).getClass());
        // The launcher records the splash first, and the splash is finishing once the game
        // activity is up.
        assertTrue(launcher.activities.get(0).isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The first dialog shown after launch is the splash progress dialog with its fixed
        // message.
        ProgressDialog splash = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(splash.isShowing());
        assertEquals("One moment...", shadowOf(splash).getMessage());
        assertTrue(logged("bass", "initActivity"));
        assertTrue(logged("Fabric", "com.crashlytics.android.Crashlytics"));
        assertTrue(logged("Apptentive", "engage GameLaunched"));
        assertTrue(logged("bass", "adCallback onRewardedVideoAdFailedToLoad"));
        assertTrue(logged("bass", "adCallback onAdFailedToLoad"));
        assertTrue(activity.getFacebookManager() != null && activity.getGamesServices().isConnected());
    }

    @Test
    public void missingExpansionFileStartsTheDownloadWhichIsRefusedUnlicensed() throws Exception {
        Activity activity = launcher.launch();

        // With no expansion file present, the download is started and refused as unlicensed. The
        // latest dialog is therefore the closing dialog, and the game never hears that data is
        // ready.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("not licensed"));
        assertFalse(logged("bass", "onDataReady"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish triggered by the OK button is checked by polling the looper.
        assertTrue(waitFor(activity::isFinishing));
    }

    @Test
    public void presentExpansionFileTellsTheGameWhichHidesTheSplash() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selrorio.ss1");
        obb.mkdirs();
        // Creates the expansion file where the check looks for it, so no download is needed.
        new File(obb, "main.141.com.selrorio.ss1.obb").createNewFile();

        launcher.launch();

        assertTrue(logged("bass", "onDataReady"));
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertTrue(waitFor(() -> !splash.isShowing()));
        // Only the splash was ever shown, and no download service start was requested.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
    }

    @Test
    public void downloaderStatesMapToTheActivityResults() throws Exception {
        SelrorioDownloaderClient client = new SelrorioDownloaderClient((SelrorioActivity) launcher.launch());
        int[] ignored = { IDownloaderClient.STATE_IDLE, IDownloaderClient.STATE_CONNECTING,
                IDownloaderClient.STATE_FETCHING_URL, IDownloaderClient.STATE_DOWNLOADING };
        // Every pause and failure state, and the unknown state 99, end in the generic download
        // failure dialog; only the unlicensed state gets its own message.
        int[] failed = { IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
                IDownloaderClient.STATE_PAUSED_BY_REQUEST, IDownloaderClient.STATE_PAUSED_ROAMING,
                IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE, IDownloaderClient.STATE_FAILED_FETCHING_URL,
                IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, 99 };
        // The idle, connecting, fetching and downloading states log nothing under the activity
        // tag.
        for (int state : ignored)
            assertEquals("state " + state, "", resultOf(client, state));
        for (int state : failed)
            assertEquals("state " + state, "The game data could not be downloaded.", resultOf(client, state));
        assertTrue(resultOf(client, IDownloaderClient.STATE_FAILED_UNLICENSED).contains("not licensed"));
        // Completion reaches DownloadComplete, whose log line comes before the native call.
        assertEquals("Data is ready", resultOf(client, IDownloaderClient.STATE_COMPLETED));
    }

    /**
     * Returns the first message logged under the activity's tag for one state change, or an empty
     * string when nothing was logged. Clearing the log first keeps the states apart.
     */
    private static String resultOf(SelrorioDownloaderClient client, int state) {
        ShadowLog.clear();
        client.onDownloadStateChanged(state);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SelrorioActivity");
        return logs.isEmpty() ? "" : logs.get(0).msg;
    }

    @Test
    public void progressReplacesTheSplashWithABarThatCompletionFills() throws Exception {
        SelrorioDownloaderClient client = new SelrorioDownloaderClient((SelrorioActivity) launcher.launch());
        Dialog splash = ShadowDialog.getShownDialogs().get(0);

        // The first progress report hides the splash and shows a bar on a 0 to 100 scale.
        client.onDownloadProgress(progress(25, 100));
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(splash.isShowing());
        assertEquals(100, bar.getMax());
        assertEquals(25, bar.getProgress());
        client.onDownloadProgress(progress(3, 8));
        assertEquals(bar, ShadowDialog.getLatestDialog());
        // 3 of 8 scales to 3 × 100 / 8 = 37.5, which is truncated to 37 on the same bar.
        assertEquals(37, bar.getProgress());
        client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // Completion fills the bar to its maximum.
        assertEquals(100, bar.getProgress());
    }

    private static DownloadProgressInfo progress(long done, long total) {
        DownloadProgressInfo info = new DownloadProgressInfo();
        info.mOverallProgress = done;
        info.mOverallTotal = total;
        return info;
    }

    @Test
    public void lifecycleReachesEveryClientInOrderAndTheDownloader() throws Exception {
        SelrorioActivity activity = (SelrorioActivity) launcher.launch();
        List<String> calls = new ArrayList<String>();
        activity.GetLifeCycle().AddClient(recorder("a", calls));
        // Recorders added after launch miss onCreate and the first start and resume; only the
        // calls driven below are recorded.
        activity.GetLifeCycle().AddClient(recorder("b", calls));

        launcher.controller.pause().stop();
        assertFalse(activity.getGamesServices().isConnected());
        // Stopping disconnects the games client and unbinds one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        launcher.controller.restart().resume().destroy();

        // Each call reaches client a before client b, and a restart is followed by onStart before
        // onResume.
        assertEquals(Arrays.asList("a.onPause", "b.onPause", "a.onStop", "b.onStop", "a.onRestart", "b.onRestart",
                "a.onStart", "b.onStart", "a.onResume", "b.onResume", "a.onDestroy", "b.onDestroy"), calls);
        // The restart's onStart reconnects the games client, which is still connecting because the
        // looper was not idled.
        assertTrue(activity.getGamesServices().isConnecting());
    }

    @Test
    public void activityResultsReachEveryClientWhenGameHouseDeclinesThem() throws Exception {
        SelrorioActivity activity = (SelrorioActivity) launcher.launch();
        List<String> calls = new ArrayList<String>();
        activity.GetLifeCycle().AddClient(recorder("a", calls));
        boolean[] cancelled = { false };
        activity.getFacebookManager().SetLoginCancelCallback(() -> cancelled[0] = true);
        activity.getFacebookManager().Login();

        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The login screen's cancelled result is fed back through the activity, which forwards it
        // to the LifeCycle clients and to the Facebook manager.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("a.onActivityResult"), calls);
        assertTrue(cancelled[0]);
    }

    /**
     * Builds an ILifeCycle proxy that records "name.method" for each call. Every interface method
     * returns void, so the handler returns null, and the conditional only turns the boolean from
     * add into that null.
     */
    static ILifeCycle recorder(String name, List<String> calls) {
        return (ILifeCycle) Proxy.newProxyInstance(ILifeCycle.class.getClassLoader(), new Class<?>[] { ILifeCycle.class },
                (proxy, method, args) -> calls.add(name + "." + method.getName()) ? null : null);
    }
}
