/*
 * Stand-in for Google Play Games services (not served here). It keeps the achievements unlocked or
 * incremented and the best score of each leaderboard, and its UI intents carry what they would show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final PlayersApi Players = new PlayersApi();

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class AchievementsApi {
        /** Steps reached by each achievement; an unlocked one without steps counts 1. */
        private final HashMap<String, Integer> mSteps = new HashMap<String, Integer>();

        /**
         * Progress and scores live only in these in-memory maps shared by all callers, and the
         * client is never checked, unlike Play Games, which keeps them per signed-in player on its
         * servers.
         */
        public void unlock(GoogleApiClient client, String id) {
            mSteps.put(id, Math.max(1, steps(id)));
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            mSteps.put(id, steps(id) + numSteps);
        }

        private int steps(String id) {
            Integer steps = mSteps.get(id);
            return steps == null ? 0 : steps;
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("achievements", new HashMap<String, Integer>(mSteps));
        }
    }

    public static final class LeaderboardsApi {
        private final HashMap<String, Long> mBest = new HashMap<String, Long>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = mBest.get(leaderboardId);
            if (best == null || score > best)
                mBest.put(leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("score", mBest.get(leaderboardId));
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
                    .putExtra("scores", new HashMap<String, Long>(mBest));
        }
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return client.getPlayerId();
        }
    }
}
