/*
 * Unity player activity that connects the game to Android and the Platform library. Most public
 * methods post a message code to MyHandler, whose handleMessage runs on the main thread and
 * forwards requests to Platform's handler, shows toasts or dialogs, or drives PurchaseHelper.
 * onCreate keeps the screen on, requests sensor portrait on newer SDKs, seeds serverTime with
 * local epoch seconds and overlays a fake loading layout. It then starts the disclaimer, Flurry,
 * DoodleHelper, PurchaseHelper and Platform. Platform reports ad closing through
 * FullScreenClosedHandler and server time through ServerTimeReceiver, which overwrites the
 * serverTime that DoodleHelper reads for its daily bonus.
 */
package com.peldera.olympicgames.archerymasterchampion;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.d.flurryanalytics.FlurryHelper;
import com.dis.gpdisclaimer.ReliefActivity;
import com.doodlemobile.gamecenter.Platform;
import com.flurry.android.FlurryAgent;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

public class MainActivity extends UnityPlayerActivity {
	
    private String FLURRY_ID="YOUR_FLURRY_API_KEY";
	/**
	 * Area sent to Platform with the show-feature-view message: a strip from y 705 to 800, 95
	 * pixels high, across x 0 to 480.
	 */
	private static final Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(0, 705, 480, 800);
	private DoodleHelper doodleHelper;   
	private PurchaseHelper purchaseHelper;   

	public String  getModel() {  
		return android.os.Build.MODEL;
	}   
	
	/**
	 * Cache for GetSDKLevel; -1 means not read yet.
	 */
	private int SDK_LEVEL = -1;
	/**
	 * Reads Build.VERSION.SDK_INT by reflection once and caches it; if reflection fails the level
	 * stays at the fallback 5, which is cached as well.
	 */
	public int GetSDKLevel()
	{
		if(SDK_LEVEL != -1)
			return SDK_LEVEL;
		
		SDK_LEVEL = 5;
        
        try{
            Field SDK_INT = android.os.Build.VERSION.class.getField("SDK_INT");        
            SDK_LEVEL = (Integer)SDK_INT.get(new android.os.Build.VERSION());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return SDK_LEVEL;
	}
	
	/**
	 * Cache for GetMemoryInfo in MB; -1 means not measured yet.
	 */
	private long MEMORY_INFO = -1;
	/**
	 * Measures only on the first call; a failed measurement returns 0, which differs from -1, so
	 * it is cached and never retried.
	 */
	public long GetMemoryInfo()
	{
		if(MEMORY_INFO == -1)
		{
			MEMORY_INFO = getMemoryInfo(this);
		}
		LogUtils.out("memory info: " + MEMORY_INFO);
		return MEMORY_INFO;
	}

	public static long getMemoryInfo(Context context)
	{
		try
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			// availMem is in bytes; shifting right by 20 divides by 1,048,576, so 1610612736 bytes
			// gives 1536.
			activityManager.getMemoryInfo(outInfo);
			// available memory in MB
			return outInfo.availMem >> 20;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
    /**
     * False when there is no active network or any lookup throws; true only if the active network
     * reports connected.
     */
    public boolean isNetworkAccess(){
        boolean isNetOn = false;
        try{
            ConnectivityManager mConnectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();            
            if(info!=null){
                isNetOn=info.isConnected();                 
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isNetOn;
    }
	
	/**
	 * Handler codes 0 to 9 are posted internally; toast codes 101 to 113, dialog codes 501 and
	 * 502, and billing codes 100001 to 100008 all share MyHandler's switch, so every value must
	 * stay distinct.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FAKE_LOADING_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	private final int HANDLER_BILLING_CREATE = 8;
	private final int HANDLER_BILLING_DESTROY = 9;

	private final int TOAST_ID_LEAVE_IN_GAME = 101;
	private final int TOAST_ID_LEAVE_AFTER_GAME = 102;
	private final int TOAST_ID_REMATCH_SEND_SUCCESS = 103;
	private final int TOAST_ID_MATCH_FAILED = 104;
	private final int TOAST_ID_CHANGE_NAME_SUCCESS = 105;
	private final int TOAST_ID_CHANGE_NAME_FAILED  = 106;
	private final int TOAST_ID_SEND_MESSAGE_SUCCESS  = 107;
	private final int TOAST_ID_SEND_MESSAGE_FAILED  = 108;
	private final int TOAST_ID_LOGIN_SUCCESS  = 109;
	private final int TOAST_ID_CONNECT_FAILED  = 110;
	private final int TOAST_ID_REMATCH_REJECT  = 111;
	private final int TOAST_ID_LOST_CONNECTION  = 112;
	private final int TOAST_ID_NO_INTERNET_ACCESS  = 113;
	
	private final int DIALOG_ORIGINAL_CHAT  = 501;
	private final int DIALOG_ORIGINAL_CHANGENAME  = 502;
	
	@SuppressLint("NewApi")
    @Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState); 
		//防止屏幕睡眠
        try
        {
        	// Failure to set the keep-screen-on flag is ignored, and startup continues.
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e) {
		}
    	GetMemoryInfo();
    	GetSDKLevel();
    	LogUtils.out("sdk level" + SDK_LEVEL);
    	// Sensor portrait is requested only on API 9 (GINGERBREAD) or later; older devices keep
    	// the default orientation.
    	if(SDK_LEVEL >= android.os.Build.VERSION_CODES.GINGERBREAD)
    	{
    		try  {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	
    	// isUsingServerTime is never set true here, so serverTime starts as local epoch seconds
    	// without the time zone offset until ServerTimeReceiver replaces it.
    	if(!isUsingServerTime)
    		serverTime = System.currentTimeMillis() / 1000;
    	
		// The main layout is added at full size over the Unity view; its fake_loading child stays
		// visible until internalHideFakeLoading is called.
		View mainLayout = getLayoutInflater().inflate(R.layout.main, null);
        addContentView(mainLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        fakeLoading = (RelativeLayout)findViewById(R.id.fake_loading);
       
        // Loading deadline 5.4 seconds after creation; internalGetTimeLeft counts down to it.
        endLoadingTime = System.currentTimeMillis() + 5400;
        
        Log.w("tag", "==== UnityAds onCreate initialize111: " + SDK_LEVEL  );

		//Check disclaimer
		ReliefActivity.showDialog(this);
		FlurryHelper.flurryInit(this);
		doodleHelper = new DoodleHelper(this);
		purchaseHelper = new PurchaseHelper(this);
		// Registers the close and server-time listeners; ServerTimeReceiver later overwrites
		// serverTime.
		Platform.onCreate(this, new FullScreenClosedHandler(this), new ServerTimeReceiver(this));
	}
	
	
	private boolean isUsingServerTime = false;

	/**
	 * Posts AdsShowRunner to the UI thread, which shows the ad only if Unity Ads reports ready.
	 */
	public void ShowRewardVideoUnityAds()
    {
		runOnUiThread(new AdsShowRunner(this));
    }
	
	/**
	 * Checked directly on the caller's thread, unlike the show request.
	 */
	public boolean IsUnityAdsReady()
	{
		return UnityAds.isReady();
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		LogUtils.out("on activity result: " + requestCode + " : " + responseCode + "  " + intent);
		super.onActivityResult(requestCode, responseCode, intent);
	} 
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();    
	}
	
	/**
	 * Back while the small full-screen ad is showing queues its hide, tells Unity's PanelExitGame
	 * to Hide and consumes the key; every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && internalIsFullScreenSmallShowing())
		{
			
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("PanelExitGame", "Hide", "");
		}
		else
			ret = super.onKeyDown(keyCode, event);
		
		return  ret; 
	}
	
	/**
	 * Forwards a player name to the TextUserName method of the Unity object _Platform; any
	 * exception is only logged.
	 */
	public static void TextUserName(String name)
	{
		try
		{
			LogUtils.out("name:  " + name);
			UnityPlayer.UnitySendMessage("_Platform", "TextUserName", name);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Used by DialogSendMessage to pass filtered chat text to the TextMessage method of the Unity
	 * object _Platform.
	 */
	public static void TextMessage(String message)
	{
		try
		{
			LogUtils.out("message: " + message);
			UnityPlayer.UnitySendMessage("_Platform", "TextMessage", message);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ORIGINAL_CHAT:
			dialog = new DialogSendMessage(this);
			break;
		case DIALOG_ORIGINAL_CHANGENAME:
			dialog = new DialogEditName(this);
			break;
		}

		return dialog;
	}

	/**
	 * The event name is the decimal form of type, so 12 logs "12".
	 */
	public void flurryLogEvent(int type){
		FlurryAgent.logEvent(String.valueOf(type));
	}
	/**
	 * Both post the caller's code unchecked, so they can be called from any thread while the work
	 * runs on MyHandler's thread; an unknown code is silently ignored.
	 */
	public void ShowToast(int ToastId)
	{
		myHandler.sendEmptyMessage(ToastId);
	}
	public void ShowOriginalDialog(int DialogId)
	{
		myHandler.sendEmptyMessage(DialogId);
	}
	/**
	 * Built during activity construction with no explicit Looper, so it binds to the thread that
	 * creates the activity, the main thread.
	 */
	private MyHandler myHandler = new MyHandler();
	private class MyHandler extends Handler {  
		public MyHandler() {  
		}  
		@Override  
		public void handleMessage(Message msg) { 
			switch(msg.what)
			{
			case HANDLER_RATING:
			{
				// Opens the store page for this app's package; if no activity can handle the
				// market URI, startActivity throws and a toast is shown instead.
				Intent intent=new Intent(Intent.ACTION_VIEW);   
				String str="market://details?id="+getPackageName();   
				intent.setData(Uri.parse(str));
				try  
				{  
					startActivity(intent); 
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
				}  
			}
			break;
			case HANDLER_FEATURE_VIEW_SHOW:
			{
				LogUtils.out("show feature view!");
				try {
					// Requests to Platform are skipped while Platform.getActivity() is null, and
					// any exception is logged; code 5 carries the bottom rect as its object.
					if (Platform.getActivity() != null) {
						Platform.getHandler(MainActivity.this).sendMessage(Message.obtain(Platform.getHandler(MainActivity.this), 5, FEATURE_VIEW_RECT_BOTTOM));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_FEATURE_VIEW_HIDE:
			{
				try {
					if(Platform.getActivity() != null)
					{
						Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_FAKE_LOADING_HIDE:
			{
				try {
					fakeLoading.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_MOREGAMES:
			{
				try {
					if(Platform.getActivity() != null)
						Platform.getHandler(MainActivity.this).sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_FULL_SCREEN_SMALL_SHOW:
			{
				try{
					Platform.getHandler(MainActivity.this).sendEmptyMessage(9);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
			{
				try {
					LogUtils.out("show full screen small exit!");	

					if (Platform.getActivity() != null) {
						// obtainMessage attaches true as the message object for this request.
						Message xmsg =  Platform.getHandler(MainActivity.this).obtainMessage(17, true);
						Platform.getHandler(MainActivity.this).sendMessage(xmsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
			{
				LogUtils.out("hide full screen small");	
				try {
					if (Platform.getActivity() != null) {
						Platform.getHandler(MainActivity.this).sendEmptyMessage(16);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case HANDLER_BILLING_CREATE:
			{
				LogUtils.out("handler billing create");
				// Billing setup and teardown run here on the main thread, in the order the
				// requests were posted.
				purchaseHelper.createBilling();
			}
			break;
			case HANDLER_BILLING_DESTROY:
			{
				LogUtils.out("handler billing destroy");
				purchaseHelper.dispose();
			}
			break;
			case TOAST_ID_LEAVE_AFTER_GAME:
			{
				Toast.makeText(MainActivity.this, "opponent left room.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_LEAVE_IN_GAME:
			{
				Toast.makeText(MainActivity.this, "opponent left room, you win!", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_REMATCH_SEND_SUCCESS:
			{
				Toast.makeText(MainActivity.this, "rematch request send success.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_MATCH_FAILED:
			{
				Toast.makeText(MainActivity.this, "match failed, please try again.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_CHANGE_NAME_SUCCESS:
			{
				Toast.makeText(MainActivity.this, "change name success.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_CHANGE_NAME_FAILED:
			{
				Toast.makeText(MainActivity.this, "name change failed.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_SEND_MESSAGE_SUCCESS:
			{
				Toast.makeText(MainActivity.this, "message send success.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_SEND_MESSAGE_FAILED:
			{
				Toast.makeText(MainActivity.this, "message send failed.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_LOGIN_SUCCESS:
			{
				Toast.makeText(MainActivity.this, "login success.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_CONNECT_FAILED:
			{
				Toast.makeText(MainActivity.this, "connecting failed. try again later", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_REMATCH_REJECT:
			{
				Toast.makeText(MainActivity.this, "Sorry, I'am busy now, can't play any more.", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_LOST_CONNECTION:
			{
				Toast.makeText(MainActivity.this, "connection lost", Toast.LENGTH_LONG).show();
			}
			break;
			case TOAST_ID_NO_INTERNET_ACCESS:
			{
				Toast.makeText(MainActivity.this, "no internet access, please check it.", Toast.LENGTH_LONG).show();
			}
			break;
			case DIALOG_ORIGINAL_CHAT:
			case DIALOG_ORIGINAL_CHANGENAME:
				showDialog(msg.what);
				break;
			// billing item ids, mapped onto PurchaseHelper.coin_ids
			case 100001:
			case 100002:
			case 100003:
			case 100004:
			case 100005:
			case 100006:
			case 100007:
			case 100008:
				// Example: code 100003 gives index 2, so coin_ids[2] is bought; coin_ids needs at
				// least eight entries.
				purchaseHelper.callBilling(PurchaseHelper.coin_ids[msg.what - 100001]);
				break;
			}
		}

	}

	public void internalHideFakeLoading()
	{
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	/**
	 * Milliseconds until the fake loading deadline; negative once it has passed.
	 */
	public long internalGetTimeLeft()
	{
		return endLoadingTime - System.currentTimeMillis();
	}
	
	/**
	 * Epoch seconds, shifted by the raw time zone offset once ServerTimeReceiver has run; -1 only
	 * before onCreate seeds it, which DoodleHelper treats as unknown.
	 */
	public long internalGetServerTime() {
		Log.i("tag", " get server time:" + serverTime);
		return serverTime;
	}
	
	public void internalRating() {
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}	
	
	public void internalShowFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}

	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	private RelativeLayout fakeLoading;
	private long endLoadingTime;
	/**
	 * Package-private so ServerTimeReceiver can write it directly.
	 */
	long serverTime = -1;
    

	public void internalCreateBilling() {
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	
	/**
	 * Unlike the billing item codes, billing by id goes through runOnUiThread rather than
	 * MyHandler.
	 */
	public void internalBilling(final String billingID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				purchaseHelper.callBilling(billingID);
			}
		});
	}
	
	public void internalEndBilling() {
		myHandler.sendEmptyMessage(HANDLER_BILLING_DESTROY);
	}
	
	public void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	public void internalShowFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
	}
	
		public void internalShowFullScreenExitSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}
	
	public void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	/**
	 * Reads Platform state directly, so a hide just queued through MyHandler may not be reflected
	 * yet.
	 */
	public boolean internalIsFullScreenSmallShowing() {
		return Platform.isFullScreenSmallShowing();
	}
	
	/**
	 * Persisted through DoodleHelper, which writes only when the value changes.
	 */
	public void setAdsFree( boolean free )
	{
		doodleHelper.setAdsFree(free);
	}

	public boolean internalIsAdsFree() {
		return doodleHelper.isAdsFree();
	}
	
	public boolean internalIsFulScreenSmallReady() {
		return Platform.isFullScreenSmallReady();
	}
}
