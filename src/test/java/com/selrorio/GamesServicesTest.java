/*
 * Exercises GamesServices over the back end of a launched activity. Results are read from the
 * intents the show calls start and from the log lines the game side writes under its tag. The
 * player is already signed in after launch, because onStart connects the client.
 */
package com.selrorio;

import static com.selrorio.AppLauncher.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GamesServicesTest {

    private SelrorioActivity activity;
    private GamesServices games;

    @Before
    public void launch() throws Exception {
        activity = (SelrorioActivity) new AppLauncher().launch();
        games = activity.getGamesServices();
    }

    private Intent nextUi() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Returns null when no activity was started for result, which is how the signed-out test
        // sees that no UI opened.
        return started == null ? null : started.intent;
    }

    @Test
    public void signInAndOutNotifyTheGame() {
        assertTrue(logged("bass", "onSignInStateChanged"));
        assertTrue(games.isConnected());
        assertTrue(games.getPlayerID().length() > 0);

        games.signOut();
        assertTrue(logged("bass", "onSignOut"));
        assertFalse(games.isConnected());

        ShadowLog.clear();
        games.signIn();
        // signIn only begins connecting; the connection completes when the main looper idles.
        assertTrue(games.isConnecting());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(games.isConnected() && !games.isConnecting());
        assertTrue(logged("bass", "onSignInStateChanged"));
    }

    @Test
    public void achievementsUnlockAndIncrementsAddUp() {
        games.unlockAchievement("ach_unlock");
        games.incrementAchievement("ach_steps", 2);
        games.incrementAchievement("ach_steps", 3);
        games.showAchievementsUI();

        HashMap<?, ?> shown = (HashMap<?, ?>) nextUi().getSerializableExtra("achievements");
        // Increments add up: 2 then 3 leave the step achievement at 5, while an unlock shows as 1.
        assertEquals(1, shown.get("ach_unlock"));
        assertEquals(5, shown.get("ach_steps"));
    }

    @Test
    public void leaderboardsKeepTheBestScoreAndShowTheRightBoards() {
        games.submitScore("board", 300);
        games.submitScore("board", 200);
        games.showLeaderboardUI("board");
        Intent board = nextUi();
        assertEquals("board", board.getStringExtra("leaderboardId"));
        // The lower second score does not replace 300, which both the single board and the list of
        // all boards show.
        assertEquals(300L, board.getLongExtra("score", 0));

        games.showLeaderboardsListUI();
        assertEquals(300L, ((HashMap<?, ?>) nextUi().getSerializableExtra("scores")).get("board"));
    }

    @Test
    public void callsWhileSignedOutReachNothing() {
        games.signOut();
        ShadowLog.clear();
        // The second signOut finds no connection and returns without notifying the game, so
        // nothing is logged.
        games.signOut();
        games.unlockAchievement("ach_offline");
        games.submitScore("board_offline", 10);
        games.showAchievementsUI();
        games.showLeaderboardUI("board_offline");
        games.showLeaderboardsListUI();

        // None of the three show calls started an activity while signed out.
        assertNull(nextUi());
        assertNull(games.getPlayerID());
        assertTrue(ShadowLog.getLogsForTag("bass").isEmpty());
        games.signIn();
        shadowOf(Looper.getMainLooper()).idle();
        games.showAchievementsUI();
        // After signing in again, the achievement unlocked while signed out is absent: dropped
        // calls are not queued.
        assertFalse(((HashMap<?, ?>) nextUi().getSerializableExtra("achievements")).containsKey("ach_offline"));
    }
}
