/*
 * Adapts the game services contract to a GoogleApiClient that init builds, with this object as its
 * connection listener. The client connects on activity start and on signIn, and disconnects on
 * stop. A finished connection reports to GamesServices.onSignInStateChanged. Every achievement,
 * score and UI call checks isConnected first and otherwise does nothing, and getPlayerID returns
 * null in that case.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Game services over Google Play Games. Achievements and scores reach the service only while the
 * player is signed in.
 */
public class GooglePlayGamesServices extends GamesServicesImpl implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code for every games UI this class starts; onActivityResult here ignores all
     * results, so nothing ever matches against it.
     */
    private static final int RC_UNUSED = 5001;

    private GoogleApiClient mGoogleApiClient = null;

    @Override
    public void init(SelrorioActivity activity) {
        // init must run before any other method, because each of them dereferences the client
        // built here.
        super.init(activity);
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * Runs for a connect started by onStart as well as one started by signIn, so the game hears of
     * every successful sign-in through the same static call.
     */
    public void onConnected(Bundle connectionHint) {
        GamesServices.onSignInStateChanged();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        mGoogleApiClient.connect();
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient.isConnecting();
    }

    public void signIn() {
        mGoogleApiClient.connect();
    }

    public void signOut() {
        // Signing out while not connected is a no-op: there is no disconnect and no onSignOut
        // notice to the game.
        if (isConnected()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            GamesServices.onSignOut();
        }
    }

    public void unlockAchievement(String AchievementID) {
        if (isConnected())
            Games.Achievements.unlock(mGoogleApiClient, AchievementID);
    }

    public void incrementAchievement(String AchievementID, int IncrementBy) {
        if (isConnected())
            Games.Achievements.increment(mGoogleApiClient, AchievementID, IncrementBy);
    }

    public void showAchievementsUI() {
        if (isConnected())
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
    }

    public void submitScore(String LeaderboardId, int Score) {
        if (isConnected())
            Games.Leaderboards.submitScore(mGoogleApiClient, LeaderboardId, Score);
    }

    public void showLeaderboardUI(String LeaderboardId) {
        if (isConnected())
            mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LeaderboardId), RC_UNUSED);
    }

    public String getPlayerID() {
        // Returns null, not an empty string, while signed out.
        return isConnected() ? Games.Players.getCurrentPlayerId(mGoogleApiClient) : null;
    }

    public void showLeaderboardsListUI() {
        if (isConnected())
            mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
    }
}
