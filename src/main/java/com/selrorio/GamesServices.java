/*
 * Game services facade registered as a lifecycle client: each lifecycle callback and each sign-in,
 * achievement and leaderboard call is passed unchanged to the GamesServicesImpl given at
 * construction, which holds all the logic. The implementation gets this object as its owner, and
 * init wires both to the activity. The two native static methods are the way back into native code
 * for sign-in and sign-out events.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/*
 * Forwards lifecycle events and game service calls to the implementation.
 */

public class GamesServices implements ILifeCycle {

    private static final String TAG = "GamesServices";
    
    private SelrorioActivity mMainActivity = null;
    private GamesServicesImpl mImpl;
    
    /**
     * The implementation is told its owner here, before init runs.
     */
    public GamesServices(GamesServicesImpl Impl) {
    	mImpl = Impl; 
    	mImpl.setOwner(this); 	
    }
    
    /**
     * The implementation is initialised with the activity before this object joins the lifecycle,
     * so lifecycle calls reach an already initialised implementation.
     */
    public void init(SelrorioActivity activity) {
    	if (mImpl != null)
    	  mImpl.init(activity);
    	activity.GetLifeCycle().AddClient(this);
    	mMainActivity = activity;
    }
    
    public GamesServicesImpl getImplementation() { return mImpl; }
    
    public void onCreate(Bundle savedInstanceState) {
		mImpl.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    	mImpl.onActivityResult(requestCode, responseCode, intent);
    } 
    
    /**
     * Both connection queries return whatever the implementation reports, with no caching here.
     */
    public boolean isConnected() {
    	return mImpl.isConnected();
    }
    
    public boolean isConnecting() {
    	return mImpl.isConnecting();
    }
    
    public void onStart() {
		mImpl.onStart();
    }

    public void onStop() {
		mImpl.onStop();
    }

    public void signIn() {
		mImpl.signIn();
    }
    
    public void signOut() {
		mImpl.signOut();
    }
    
    public void onRestart() {
		mImpl.onRestart();
    }
    
    public void onResume() {
		mImpl.onResume();
    }

    public void onPause() {
		mImpl.onPause();
    }

    public void onDestroy() {
		mImpl.onDestroy();
    }
    
    public void unlockAchievement(String AchievementID) {
    	mImpl.unlockAchievement(AchievementID);
    }
    
    public void incrementAchievement(String AchievementID, int IncrementBy) {
    	mImpl.incrementAchievement(AchievementID, IncrementBy);
    }
    
    public void showAchievementsUI() {
    	mImpl.showAchievementsUI();
    }
    
    public void submitScore(String LeaderboardId, int Score) {
    	mImpl.submitScore(LeaderboardId, Score);
    }
    
    public void showLeaderboardUI(String LeaderboardId) {
    	mImpl.showLeaderboardUI(LeaderboardId);
    }
    
    public String getPlayerID() {
		return mImpl.getPlayerID();
	}
	
    public void showLeaderboardsListUI() {
    	mImpl.showLeaderboardsListUI();
    }
    
	// Implemented in native code.
    public native static void onSignInStateChanged();
    public native static void onSignOut();
}
