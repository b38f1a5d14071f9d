/*
 * Defines the contract a game services back end fills in. GamesServices is handed an instance,
 * sets itself as its owner and passes the activity through init, then forwards both lifecycle
 * calls and game calls to it.
 */
package com.selrorio;

/**
 * A game services back end. GamesServices forwards the lifecycle and every game services call here.
 */
public abstract class GamesServicesImpl implements ILifeCycle {

    protected GamesServices mOwner = null;
    protected SelrorioActivity mActivity = null;

    public void setOwner(GamesServices owner) {
        mOwner = owner;
    }

    /**
     * Subclasses that override init call this first, so mActivity is set before they use it.
     */
    public void init(SelrorioActivity activity) {
        mActivity = activity;
    }

    public abstract boolean isConnected();
    public abstract boolean isConnecting();
    public abstract void signIn();
    public abstract void signOut();
    public abstract void unlockAchievement(String AchievementID);
    public abstract void incrementAchievement(String AchievementID, int IncrementBy);
    public abstract void showAchievementsUI();
    public abstract void submitScore(String LeaderboardId, int Score);
    public abstract void showLeaderboardUI(String LeaderboardId);
    public abstract String getPlayerID();
    public abstract void showLeaderboardsListUI();
}
