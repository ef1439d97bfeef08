/*
 * Static entry point for showing ads, handing requests to the AdController singleton and to
 * channel objects from ChannelManager, and able to relay results to Unity through
 * UnitySendMessage. initAd stores the activity once and posts run_Init, which attaches one shared
 * callback to the channels and requests server data only if the controller has none. Show applies
 * the position's server rule (play limit, show rate, preferred channel) and then queues the work
 * on a main-looper Handler. That Handler also drives a loading dialog through its messages, with
 * mCurLoadingChannel and mCurLoadPushType recording what the dialog waits for.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;
import com.ltad.core.UnityAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class AdSDKApi {

	public static String ad_version = "202";
	public static boolean test = false;
	public static boolean needSendShellShowLog = false;
	/**
	 * Set by initAd and used by the Utils telephony helpers and the loading dialogs, so it is null
	 * before initialisation.
	 */
	private static Activity mContext = null;

	public static Activity GetContext() {
		return mContext;
	}

	private static String labLoading = "";
	private static String labClose = "";

	private static Runnable run_Init = new Runnable() {

		@Override
		public void run() {
			// 所有渠道初始化的监听
			AdPlayCallbackImpl callback = new AdPlayCallbackImpl();
			ChannelType[] types = ChannelType.values();
			for (int i = 0; i < types.length; i++) {
				ChannelType type = types[i];
				// Null is skipped, being the value Show uses when no channel is preferred.
				if (type != ChannelType.Null) {
					ChannelManager.GetChannel(type).SetCallback(callback);
				}
			}
			// 如果控制中心已经有拉取到对应的广告配置就不在从服务器去拉取
			if (!AdController.getInstance().HasData(PushType.Null)) {
				// Loading goes through MSG_LOAD_DATA so that LoadData, which clears that message
				// first, merges queued requests into one.
				AdSDKApi.GetHandler().sendEmptyMessage(MSG_LOAD_DATA);
			}
		}
	};

	/**
	 * Milliseconds: the close button appears 20000 after the dialog shows and MSG_TIME_OUT fires
	 * 10000 after that, about 30 seconds in all.
	 */
	public static final int TIME_WAITDIALOG_AUTO_CLOSE = 10000;
	public static final int TIME_WAITDIALOG_CANCELABLE = 20000;
	private final static int MSG_SHOW_LOADING = 1;
	private final static int MSG_HIDE_LOADING = 2;
	private static final int MSG_SET_CAN_CLOSE = 3;
	private static final int MSG_LOAD_DATA = 4;
	private static final int MSG_TIME_OUT = 5;
	private static ProgressDialog mDialog = null;
	private static Handler mHandler = null;
	private static boolean isInitialized = false;

	public static void initAd(Activity context) {
		// Later calls, even with another activity, are ignored and the first activity is kept.
		if (isInitialized)
			return;
		isInitialized = true;
		Logger.i("initAd");
		mContext = context;
		Logger.initLog(context);
		LogApi.initLog(context);
		labLoading = "Loading...";
		labClose = "close";

		// Posting to the main-looper Handler makes channel setup run on the main thread whichever
		// thread calls initAd.
		GetHandler().postDelayed(run_Init, 1);
	}

	public static void LoadData() {
		GetHandler().removeMessages(MSG_LOAD_DATA);  //刷新之前把之前的清理掉
		// The network fetch runs on a new background thread so the main looper stays free; each
		// call starts another thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AdController.getInstance().loadNetData();
			}
		}).start();
	}

	private static void ShowAd(final PushAdConfig config) {
		config.type = PushType.AD;
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showAd(config);
			}
		}, 1);
	}

	private static void ShowVideo(final PushAdConfig config) {
		config.type = PushType.Video;
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showVideo(config);
			}
		}, 1);
	}

	/**
	 * Relays each result to the Unity object named callbackName with the push type as text; OnCD
	 * joins type and remaining time with an underscore, so type 1 with 2.5 left sends 1_2.5.
	 */
	private static AdResultCallback CreateNewAdResultCallback(final String callbackName) {
		return new AdResultCallback() {
			@Override
			public void OnSuccess(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", type + "");

			}

			@Override
			public void OnVIPSkip(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnVIPSkip", type + "");

			}

			@Override
			public void OnFail(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnFail", type + "");

			}

			@Override
			public void OnNoData(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnNoData", type + "");

			}

			@Override
			public void OnPlaying(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnPlaying", type + "");

			}

			@Override
			public void OnLimit(int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnLimit", type + "");

			}

			@Override
			public void OnCD(float cdRemain, int type) {
				UnityPlayer.UnitySendMessage(callbackName, "OnCD", type + "_" + cdRemain);

			}
		};
	}

	public static void Show(final int position, final AdResultCallback callback) {

		ReverseItem data = AdController.getInstance().CheckTypeOfPosition(position);
		Logger.i("show()");
		PushAdConfig config = new PushAdConfig();
		config.callback = callback;
		config.position = position;
		config.isConvertFromVideo = false;
		config.signChannel = ChannelType.Null;
		// Without a server rule a non-negative position fails with the AD type, while a negative
		// position falls through to a video.
		if (data == null) {
			if (position >= 0) {
				Logger.e(String.format("位置%d的广告不能显示(服务器控制)", position));
				if (callback != null) {
					callback.OnFail(PushType.AD.value);
				}
			} else {
				ShowVideo(config);
			}
		} else {
			// 服务器控制了最大播放次数
			if (data.maxPlayTime > 0) {
				// With maxPlayTime 3, once getPositionTimes reports 3 or more the caller gets
				// OnLimit instead of an ad.
				int curTime = AdController.getInstance().getPositionTimes(position);
				if (curTime >= data.maxPlayTime) {
					if (callback != null) {
						callback.OnLimit(data.mPushType.value);
					}
					return;
				}
			}
			// 检测是否是视频转正插
			if (data.mPushType == PushType.AD && data.position < 0) {
				config.isConvertFromVideo = true;
			}
			// 如果是正插，要考虑概率显示
			if (data.mPushType == PushType.AD) {
				// nextInt(1000) gives 0 to 999, so mPushRate is per thousand: with 300, draws 0 to
				// 299 show the ad, about 30 percent, and the rest get OnFail.
				int rate = new Random().nextInt(1000);
				if (rate >= data.mPushRate) {
					if (callback != null) {
						Logger.d("概率控制不显示");
						callback.OnFail(data.mPushType.value);
					}
					return;
				}
			}

			config.signChannel = data.signChannel;
			if (config.signChannel != ChannelType.Null) {
				if (!ChannelManager.GetChannel(config.signChannel).HasAdType(data.mPushType)) {
					Logger.d(config.signChannel + " 没有 " + data.mPushType + " 广告");
					// 不包含对应类型的广告，不指定特殊的广告，由系统进行分配
					config.signChannel = ChannelType.Null;
				} else if (ChannelManager.GetChannel(config.signChannel).IsErrorMax(data.mPushType)) {
					Logger.d(config.signChannel + " 的 " + data.mPushType + " 广告播放失败次数太多，切换为默认广告");
					// 错误次数过多，切换为默认广告
					config.signChannel = ChannelType.Null;
				}
			}
			// When Adunion4Unity.isVip is set, interstitials and banners are skipped with no
			// callback at all; videos still play, and any type other than AD or Video is treated
			// as a banner.
			if (data.mPushType == PushType.AD) {
				if(!Adunion4Unity.isVip) {
					ShowAd(config);
				}
			} else if (data.mPushType == PushType.Video) {
				ShowVideo(config);
			} else {
				if(!Adunion4Unity.isVip) {
					ShowBanner(position, callback);
				}
			}
		}
	}

	public static void ShowBanner(final int position, String callbackName) {
		AdResultCallback callback = CreateNewAdResultCallback(callbackName);
		ShowBanner(position,callback);
	}

	private static UnityAdListener mUnityAdListener = null;
	public static void setUnityAdListener(UnityAdListener unityAdListener){
		mUnityAdListener = unityAdListener;
	}

	public static void ShowBanner(final int position, final AdResultCallback callback) {
		final PushAdConfig config = new PushAdConfig();
		config.callback = callback;
		config.position = position;
		config.isConvertFromVideo = false;
		config.signChannel = ChannelType.Null;
		config.type = PushType.Banner;
		// Banners get no preferred channel and none of the server checks Show applies.
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showBanner(config);
			}
		}, 1);
	}

	public static void HideBanner() {
		// These banner calls act on whatever channel BaseChannel.mCurrentBannerChannel holds; with
		// none they do nothing and HasBannerShow returns false.
		if (BaseChannel.mCurrentBannerChannel != null) {
			BaseChannel.mCurrentBannerChannel.HideBanner();
		}
	}

	public static void DestroyBanner() {
		if (BaseChannel.mCurrentBannerChannel != null) {
			BaseChannel.mCurrentBannerChannel.DestroyBanner();
		}
	}

	public static void ResumeBanner() {
		if (BaseChannel.mCurrentBannerChannel != null) {
			BaseChannel.mCurrentBannerChannel.ResumeBanner();
		}
	}

	public static boolean HasBannerShow() {
		return BaseChannel.mCurrentBannerChannel != null && BaseChannel.mCurrentBannerChannel.HasBannerShow();
	}

	private static ChannelType mCurLoadingChannel = null;
	private static PushType mCurLoadPushType = PushType.Video;

	public static void ShowLoading(ChannelType _channel, PushType _type) {
		mCurLoadingChannel = _channel;
		mCurLoadPushType = _type;
		GetHandler().sendEmptyMessage(MSG_SHOW_LOADING);
	}

	public static void HideLoading(ChannelType _channel, PushType _type) {
		// Only the channel and type that opened the dialog can close it; the pending timeout is
		// cancelled first so it cannot fire after the hide.
		if ((mCurLoadingChannel == _channel) && (mCurLoadPushType == _type)) {
			GetHandler().removeMessages(MSG_TIME_OUT);
			GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
			mCurLoadPushType = PushType.Null;
			mCurLoadingChannel = ChannelType.Null;
		}
	}

	private static Handler GetHandler() {
		if (mHandler == null) {
			// Created lazily on the main looper, so every dialog step below runs on the UI thread
			// whichever thread sends the message.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_LOAD_DATA:
							AdSDKApi.LoadData();
							break;
						case MSG_SHOW_LOADING: {
							// isPlaying stays true while the dialog is up; HIDE_LOADING and the
							// closable dialog's dismiss listener clear it.
							DataCenter.isPlaying = true;
							mDialog = new ProgressDialog(mContext);
							mDialog.setMessage(labLoading);
							mDialog.setCancelable(false);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.show();
							// 等待一段时间后，loading界面允许手动关闭
							AdSDKApi.GetHandler().sendEmptyMessageDelayed(MSG_SET_CAN_CLOSE, TIME_WAITDIALOG_CANCELABLE);
						}
						break;
						case MSG_HIDE_LOADING:
							if (mDialog != null) {
								mDialog.dismiss();
								mDialog = null;
							}
							DataCenter.isPlaying = false;
							AdSDKApi.GetHandler().removeMessages(MSG_SET_CAN_CLOSE);
							// Dropping a queued SET_CAN_CLOSE keeps a closable dialog from
							// reappearing after the hide.
							AdSDKApi.GetHandler().removeMessages(MSG_HIDE_LOADING);
							break;
						case MSG_SET_CAN_CLOSE: {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// The first dialog is replaced by one with a close button; pressing it
							// sends MSG_TIME_OUT at once instead of after the further 10000 ms.
							mDialog = new ProgressDialog(mContext);
							mDialog.setMessage(labLoading);
							mDialog.setCancelable(false);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.setButton(DialogInterface.BUTTON_POSITIVE, labClose, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDialog.dismiss();
									AdSDKApi.GetHandler().removeMessages(MSG_TIME_OUT);
									AdSDKApi.GetHandler().sendEmptyMessage(MSG_TIME_OUT);
									mDialog = null;
								}
							});
							mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									AdSDKApi.GetHandler().removeMessages(MSG_HIDE_LOADING);
									DataCenter.isPlaying = false;
								}
							});
							mDialog.show();
							AdSDKApi.GetHandler().sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_WAITDIALOG_AUTO_CLOSE);
						}
						break;
						case MSG_TIME_OUT: {
							// Tells the waiting channel its load timed out for the recorded type,
							// then hides the dialog through the usual message.
							ChannelManager.GetChannel(mCurLoadingChannel).TimeOut(mCurLoadPushType);
							AdSDKApi.GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return mHandler;
	}
}
