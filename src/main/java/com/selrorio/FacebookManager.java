/*
 * Wraps the Facebook SDK for the game's activity: it handles login, loads the user profile,
 * fetches friends, shares photos and Open Graph stories, shows app invites, posts achievements and
 * logs app events and purchases. It registers as a lifecycle client, and onCreate must run before
 * the other methods because it creates the callback manager, share dialog, logger and token
 * tracker. Login flows from Login (or TryImplicitLogin) through the LoginManager callback to
 * RetrieveUserInfo, whose Graph "me" response calls LoginCompleted, which hands the profile JSON
 * string to the success callback. The access token is shared state, updated by the SDK init
 * callback, login success and the token tracker.
 */
package com.selrorio;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookManager implements ILifeCycle
{    
	private static final String TAG = "FacebookManager";
    private SelrorioActivity m_Activity = null;    
    
    private CallbackManager m_CallbackManager = null;
    
    private ShareDialog m_ShareDialog = null;
    /**
     * Set only by a successful LoginManager login and cleared by Logout; an implicit login from a
     * cached token leaves it null.
     */
    private LoginResult m_LoginResult;    
    
    /**
     * Callbacks set from outside; each is null-checked before use, so a login finishing before
     * they are set only logs a warning or is dropped.
     */
    private ObjectCallback m_LoginSuccess = null;
    private VoidCallback m_LoginCancel = null;
    private VoidCallback m_LoginError = null;   
    
    private ObjectCallback m_GetFriendsSuccessCb = null;
    private VoidCallback m_GetFriendsErrorCb = null;
    
    /**
     * Profile JSON from the last Graph "me" response; null until that response arrives, after
     * Logout, or when the response carried no object.
     */
    private JSONObject m_UserInfo; 
    private JSONArray m_Friends;      
    
    private AppEventsLogger m_Logger = null;
    /**
     * Created when the manager is constructed, so it posts to the Looper of the constructing
     * thread; GetFriends and ShowInvite use it to move their work onto that thread.
     */
    private Handler mHandler = new Handler();
    private AccessTokenTracker mAccessTokenTracker = null;
    /**
     * The token every Graph call here reads except postAchievement; it is updated from three
     * places, so whichever of SDK init, login success or the tracker fires last wins.
     */
    private AccessToken mAccessToken = null;
    /**
     * Becomes true on the first Login call and is never reset, which makes TryImplicitLogin refuse
     * from then on.
     */
    private boolean mExplicitLogin = false;   
    
    /**
     * Runnable that carries a manager reference into the anonymous subclasses posted by GetFriends
     * and ShowInvite; its own run does nothing.
     */
    class BaseSdkTask implements Runnable 
    {
        protected FacebookManager mFacebookManager;
        
        BaseSdkTask(FacebookManager Facebook)
    	{
        	mFacebookManager = Facebook; 
    	}
        
        public void run()
        {
        }
    }
    
    /**
     * Registering with the activity's lifecycle is what makes onCreate, onActivityResult and
     * onDestroy reach this object.
     */
    FacebookManager(SelrorioActivity activity)
    {
    	m_Activity = activity;    	
    	m_Activity.GetLifeCycle().AddClient(this);
    }
    
	public void onCreate(Bundle savedInstanceState)
	{
     	// The init callback only records an already cached token, which lets TryImplicitLogin skip
     	// the login dialog.
     	FacebookSdk.sdkInitialize(m_Activity,
				new FacebookSdk.InitializeCallback() {
					@Override
					public void onInitialized() {						
						if (AccessToken.getCurrentAccessToken() == null) {
							Log.i(TAG, "Not logged in facebook yet");
						} else {
							Log.i(TAG, "Already logged in to facebook");
							mAccessToken = AccessToken.getCurrentAccessToken();
						}
					}
				});

		// Turns on verbose SDK logging of requests, raw responses, cache and app events for every
		// build.
		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    	FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
    	FacebookSdk.setIsDebugEnabled(true);
    	
    	// The logger is created here once; logEvent recreates it lazily if it is still null.
    	AppEventsLogger.activateApp(m_Activity);
    	if (m_Logger == null) {
    		m_Logger = AppEventsLogger.newLogger(m_Activity);
    	}

    	// Only logs the App Link target carried by the launch intent; the URL is not used further.
    	Uri targetUrl =
    	        AppLinks.getTargetUrlFromInboundIntent(m_Activity, m_Activity.getIntent());
    	        if (targetUrl != null) {
    	        	Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
    	        } else {
    	        	Log.i(TAG, "App Link Target URL is empty");
    	        }
    	        
    	// Both the share dialog and the LoginManager report through this manager, so their
    	// callbacks fire only when onActivityResult forwards results to it.
    	m_CallbackManager = CallbackManager.Factory.create();
    	m_ShareDialog = new ShareDialog(m_Activity);
    	
    	m_ShareDialog.registerCallback(m_CallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login error:");
				Log.e(TAG, error.getMessage());
            }
        });
    	
    	// On success the token is taken from the result and the profile is requested; the success
    	// callback fires later, from LoginCompleted, not here.
    	LoginManager.getInstance().registerCallback(m_CallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                m_LoginResult = result;
                mAccessToken = m_LoginResult.getAccessToken();
                RetrieveUserInfo();
            }

            @Override
            public void onCancel() {
            	if (m_LoginCancel != null)
            		m_LoginCancel.Call();
            }

            @Override
            public void onError(FacebookException error) {

                Log.e(TAG, error.getMessage());
				if (m_LoginError != null)
            		m_LoginError.Call();
            }
        });
    	
    	// Keeps mAccessToken in step with token changes made by the SDK, such as refresh or
    	// logout.
    	mAccessTokenTracker = new AccessTokenTracker()
    	{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{				
				mAccessToken = currentAccessToken;				
			}			
		};		
	}
	
	public void onStart()
	{
	}
	
	public void onRestart()
	{
	}
	
	public void onResume()
	{		
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}
	
	public void onDestroy()
	{
		// Stops the tracker so it no longer updates this object after the activity is destroyed.
		if (mAccessTokenTracker != null)
			mAccessTokenTracker.stopTracking();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent Data)
	{
		// Throws if onCreate has not run, since the callback manager is created there.
		m_CallbackManager.onActivityResult(requestCode, resultCode, Data);
	}
	
	public LoginResult GetLoginResult()
    {
    	return m_LoginResult;
    }
	
	public JSONObject GetUserInfo()
	{
		return m_UserInfo;
	}
	
	public String GetUserInfoString()
	{
		// Callers get an empty string rather than null while no profile is loaded.
		return (m_UserInfo == null) ? "" : m_UserInfo.toString(); 
	}
	
	public void Login()
    {   
		mExplicitLogin = true;
		try {
            Log.d(TAG, "Login");
            // Requests only read permissions for the public profile and the friend list; the
            // outcome arrives asynchronously through the callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(m_Activity, Arrays.asList("public_profile", "user_friends"));
			
        } catch (FacebookException e) {
            Log.e(TAG, e.getMessage());
			if (m_LoginError != null)
        		m_LoginError.Call();
		} catch (Throwable e) {
            Log.e(TAG, e.getMessage());
			if (m_LoginError != null)
        		m_LoginError.Call();
        }   
    }
	
	public void Logout()
    {
		try {
            Log.d(TAG, "Logout");
            LoginManager.getInstance().logOut();
            // Profile and login result are cleared, but mAccessToken is updated only if the token
            // tracker reports the change.
            m_LoginResult = null;
            m_UserInfo = null;
        } catch (FacebookException e) {
            Log.e(TAG, e.getMessage());
        } 
    }
	
	public boolean TryImplicitLogin()
	{
		// Works only before any explicit Login and when a token exists; returning true means the
		// profile request was sent, and the success or error callback reports the outcome.
		if (!mExplicitLogin && mAccessToken != null) {
			RetrieveUserInfo();
			return true;
		}
		return false;
	}
	public void SetLoginSuccessCallback(ObjectCallback obj)
	{
		m_LoginSuccess = obj;

	}
	public void SetLoginCancelCallback(VoidCallback obj)
	{
		m_LoginCancel = obj;
	}
	public void SetLoginErrorCallback(VoidCallback obj)
	{
		m_LoginError = obj;
	}
	public void SetGetFriendsSuccessCallback(ObjectCallback cb)
	{
		m_GetFriendsSuccessCb = cb;
	}
	public void SetGetFriendsErrorCallback(VoidCallback cb)
	{
		m_GetFriendsErrorCb = cb;		
	}

	private void MakeGraphRequest(AccessToken token, Bundle params, GraphRequest.GraphJSONObjectCallback callback)
	{
		// A "me" request targets the token's own user; the fields bundle selects which profile
		// properties come back.
		GraphRequest request = GraphRequest.newMeRequest(token, callback);
		request.setParameters(params);
		request.executeAsync();
	}

	private void RetrieveUserInfo()
	{
		
		if (mAccessToken == null) {
			Log.e(TAG, "Cannot retrieve user info, acces token is null");
			return;
		}
		GraphRequest.GraphJSONObjectCallback userInfoCallback = new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject me, GraphResponse response) {
				Log.d(TAG, "RetrieveUserInfo - onCompleted");
				// The response is stored even when null, and LoginCompleted turns a null profile
				// into an error callback.
				m_UserInfo = me;
				LoginCompleted();
			}
		};

		Bundle params = new Bundle();
		// Asks for a 64 by 64 square picture and the installed flag alongside the names.
		params.putString("fields", "name,first_name,picture.type(square).width(64).height(64),installed");

		MakeGraphRequest(mAccessToken, params, userInfoCallback);
	}
	
	private void LoginCompleted()
	{		
		// A null profile arrives when the Graph call fails, so a failed fetch reaches callers as a
		// login error.
		if (mAccessToken == null || m_UserInfo == null) {
			if (m_LoginError != null)
				m_LoginError.Call();		
			return;
		}
		if (m_LoginSuccess != null) {
			Log.d(TAG, "User info: " + GetUserInfoString());
			m_LoginSuccess.Call(GetUserInfoString());
		} else {
			Log.w(TAG, "Login is complete before login callback is set");			
		}	
	}
	
	public void PostPicture(Bitmap picture, String message, String url)
    {
    	SharePhoto photo = new SharePhoto.Builder()
        .setBitmap(picture)
        .setCaption(message)
        .build();
	    
	    SharePhotoContent content = new SharePhotoContent.Builder()
	        .addPhoto(photo)
	        .setRef(url)
	        .build();
	    
	    // If the share dialog cannot display photo content, the call silently does nothing.
	    if (ShareDialog.canShow(SharePhotoContent.class)) {
	    	m_ShareDialog.show(content);
		}
    }
	
	public void ShareOpenGraphStory(String AppName, String Object, String Action, String Title, String Desc, String Image)
    {

    	// Type strings join app name and name with a colon: AppName "game" and Object "level" give
    	// og:type "game:level"; Object also names the action property and the preview property, so
    	// the two must match.
    	ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
    				.putString("og:type", (AppName + ":" + Object))
    				.putString("og:title", Title)
    				.putString("og:description", Desc)
    				.putString("og:image", Image)
    				.build();

    	ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
    				.setActionType((AppName + ":" + Action))
    				.putObject(Object, object)
    				.build();

    	ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
    				.setPreviewPropertyName(Object)
    				.setAction(action)
    				.build();

    	m_ShareDialog.show(content);
    }
	
	 public void postAchievement(String achievementId)
	 {
		 Log.d(TAG, "Post achievement: " + achievementId);		 
		 
		 Bundle params = new Bundle();
		 params.putString("achievement", achievementId);
		 // Uses the SDK's current token rather than mAccessToken; failures are only logged and
		 // nothing is reported to callers.
		 GraphRequest request = new GraphRequest(
				    AccessToken.getCurrentAccessToken(),
				    "/me/achievements",
				    params,
				    HttpMethod.POST,
				    new GraphRequest.Callback() {
				        public void onCompleted(GraphResponse response) {
				            FacebookRequestError error = response.getError();
				            if(error != null)
				            {
				            	Log.e(TAG, error.getErrorMessage());
				            }
				            JSONObject obj = response.getJSONObject();
				            if(obj != null)
				            {
				            	Log.d(TAG, "Response: " + obj);
				            }
				        }
				    }
				);		 
			request.executeAsync();	 
	 }	 
	
	public void GetFriends()
	{   
		// The friends request is run from the handler's thread rather than from the caller's.
		mHandler.post(new BaseSdkTask(this) {
			public void run() {
				mFacebookManager.RunGetFriends();
		     }
	    });
    }

    public void RunGetFriends()
    {
    	Log.d(TAG, "GetFriends");

    	// Without a token the error callback fires at once and no request is made.
    	if (mAccessToken == null) {
			if (m_GetFriendsErrorCb != null) {
				m_GetFriendsErrorCb.Call();
			}

			Log.d(TAG, "Cannot get friends, not logged in");
			return;
		}

    	GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) {
				Log.d(TAG, "GetFriends - onCompleted");
				m_Friends = friends;
				if (m_GetFriendsSuccessCb != null) {
					if (m_Friends != null) {
						ArrayList<String> RetArray = new ArrayList<String>();
						for (int i = 0; i < m_Friends.length(); ++i) {
							try {
								// Each friend becomes its JSON string; entries that are not
								// objects are skipped, so the array passed on may be shorter than
								// the response.
								RetArray.add(m_Friends.getJSONObject(i).toString());
							} catch (JSONException e) {
								continue;
							}
						}
						// A response with zero friends still counts as success and passes an empty
						// array.
						m_GetFriendsSuccessCb.Call(RetArray.toArray());

					} else {
						if (m_GetFriendsErrorCb != null) {
							m_GetFriendsErrorCb.Call();
						}
						Log.d(TAG, "GetFriends - onCompleted - no friends");
					}
				} else {
					if (m_GetFriendsErrorCb != null) {
						m_GetFriendsErrorCb.Call();
					}
					Log.d(TAG, "GetFriends - onCompleted - no callback");
				}
			}
		};

		Bundle params = new Bundle();
		params.putString("fields", "id,name,first_name,last_name,picture.type(square).width(64).height(64),installed");

		GraphRequest request = GraphRequest.newMyFriendsRequest(mAccessToken, friendsCallback);
		request.setParameters(params);
		request.executeAsync();
    }

    void ShowInvite() {

		mHandler.post(new BaseSdkTask(this) {
			public void run() {
				mFacebookManager.RunShowInvite();
			}
		});
    }
	void RunShowInvite() {
		String fbServer = "";
		String fbImg = "";
		try
		{
			// Reads the invite link and preview image from manifest meta-data; a missing key
			// leaves that value as an empty string.
			ApplicationInfo ai = m_Activity.getPackageManager().getApplicationInfo( m_Activity.getPackageName(), PackageManager.GET_META_DATA );
			Object value = ai.metaData.get("FbApplink");
			if (value != null)
			{
				fbServer = value.toString();
			}
			else
			{
				Log.d(TAG, "Server url is missing in manifest");
			}

			Object imgValue = ai.metaData.get("FbInviteImglink");
			if (imgValue != null) {
				fbImg = imgValue.toString();
			}
		}
		catch( PackageManager.NameNotFoundException e )
		{
			Log.d(TAG, "Server url is missing in manifest");
		}

		// The invite dialog is shown only when the SDK reports it can be shown; otherwise nothing
		// happens.
		if(AppInviteDialog.canShow()){
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(fbServer)
					.setPreviewImageUrl(fbImg)
					.build();

			AppInviteDialog.show(m_Activity,content);
		}
	}
    
	public void logPurchase(float amount, String currency, String contentData)
	{
		Bundle bundle = new Bundle();
		bundle.putString("Name", contentData);	
		// Currency.getInstance throws for a code that is not an ISO 4217 currency, so an invalid
		// code ends the call before anything is logged to Facebook.
		Log.i(TAG, "logPurchase: " + Currency.getInstance(currency) + BigDecimal.valueOf(amount) + " " + contentData);
		m_Logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), bundle);		
	}
	
	public void logEvent(String eventName, Bundle bundle)
	{ 
		Log.d(TAG, "logEvent");
		if(eventName.isEmpty())
		{
			Log.e(TAG, "Event name is not specified");
			return;
		}
		
		// Recreates the logger if onCreate has not yet made it; failure to do so drops this event.
		if(m_Logger == null)
		{            
        	Log.d(TAG, "Logger is null");
			try {
				AppEventsLogger.activateApp(m_Activity);
				m_Logger = AppEventsLogger.newLogger(m_Activity);
			} catch(Throwable ex) {
				 Log.e(TAG, "Failed to create a logger");
				 Log.e(TAG, ex.getMessage());
				 return;
			}
		}
		
		// A null bundle logs the event by name only instead of failing.
		if(bundle == null)
		{
			Log.w(TAG, "bundle is null, log event with name only");
			m_Logger.logEvent(eventName);												
		}
		else
		{
			try {
				Log.d(TAG, "event name: " + eventName);
				Log.d(TAG, "event parameters: " + bundle);
				m_Logger.logEvent(eventName, bundle);
			} catch(Throwable ex) {
				 Log.e(TAG, "Failed to log event to fb:");
				 Log.e(TAG, ex.getMessage());
			}
		}		
	}
	
	public Bundle createBundle()
	{
		
		// Gives callers a new empty Bundle on each call, which they can fill and pass to logEvent.
		return new Bundle();
	}
}
