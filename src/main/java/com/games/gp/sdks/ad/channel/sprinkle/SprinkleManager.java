package com.games.gp.sdks.ad.channel.sprinkle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.util.FileUtil;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;

/**
 * Own cross-promotion channel: full screen (AD) and banner images of games that are not installed.
 */
public class SprinkleManager extends BaseChannel {

	private static SprinkleManager _instance = null;
	/**
	 * Set before init is called, so a second InitAd or InitBanner never sends the list request
	 * again.
	 */
	private boolean isInitStarted = false;
	private ImageView bannerView = null;
	// The type being shown, so that noData, which has no type, is reported for it.
	private PushType mShowType = PushType.AD;
	// SprinkleBiz reports from its worker thread, so every event is handed to the main looper.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private SprinkleListener listener = new SprinkleListener() {

		@Override
		public void noData() {
			// Read now, because a later show could change mShowType before the posted runnable
			// runs.
			final PushType type = mShowType;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.d("sprinkle noData : " + type.name());
					OnError(type, "no-data");
				}
			});
		}

		@Override
		public void onShow(final String type, final String imageName) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// "full" and any other value except "banner" map to AD.
					OnStart(ToPushType(type));
					sendSprinkleLog(BaseLog.SHOW_SUCCESS, imageName, ToPushType(type));
				}
			});
		}

		@Override
		public void onSuccess(final String type) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.d("sprinkle onSuccess : " + type);
					OnLoaded(ToPushType(type), "sprinkle");
				}
			});
		}

		@Override
		public void onLoadDataError() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger.d("sprinkle onLoadDataError");
					// One list request serves both types, so both fail.
					OnError(PushType.AD, "load-data-error");
					OnLoadFailed(PushType.AD, "sprinkle");
					OnError(PushType.Banner, "load-data-error");
					OnLoadFailed(PushType.Banner, "sprinkle");
				}
			});
		}

		@Override
		public void onClick(final String type, final String imageName) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendSprinkleLog(BaseLog.CLICK_AD, imageName, ToPushType(type));
				}
			});
		}

		@Override
		public void onClose(String type) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The type string is ignored; only the full-screen activity reports a close,
					// so it is always AD.
					OnCompletion(PushType.AD);
					OnClose(PushType.AD);
				}
			});
		}
	};

	private SprinkleManager() {
	}

	public static SprinkleManager getInstance() {
		if (_instance == null) {
			_instance = new SprinkleManager();
		}
		return _instance;
	}

	private static PushType ToPushType(String type) {
		// null, "full" and unknown values all give AD.
		return "banner".equals(type) ? PushType.Banner : PushType.AD;
	}

	// One list request loads both types, so only the first of InitAd and InitBanner starts it.
	private void StartInit() {
		if (!isInitStarted) {
			isInitStarted = true;
			SprinkleBiz.getInstance().init(AdSDKApi.GetContext(), listener);
		}
	}

	@Override
	public void InitAd() {
		super.InitAd();
		StartInit();
	}

	@Override
	public void InitBanner() {
		super.InitBanner();
		StartInit();
	}

	@Override
	public void ShowAd(int position) {
		super.ShowAd(position);
		sendLog(BaseLog.REQ_LOG, PushType.AD, "sprinkle");
		// Set before showAd, so a noData raised by this call is reported as AD.
		mShowType = PushType.AD;
		SprinkleBiz.getInstance().showAd(AdSDKApi.GetContext());
	}

	@Override
	public void ShowBanner(int position) {
		super.ShowBanner(position);
		sendLog(BaseLog.REQ_LOG, PushType.Banner, "sprinkle");
		// Posted, so that the removal of a previous owner's banner, also posted, runs first.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A non-null bannerView means a banner is already attached, so repeated ShowBanner
				// calls add nothing until OnDestroyBanner clears it.
				if (bannerView == null) {
					DoShowBanner();
				}
			}
		});
	}

	private void DoShowBanner() {
		final Activity act = AdSDKApi.GetContext();
		mShowType = PushType.Banner;
		final SprinkleAd ad = SprinkleBiz.getInstance().showBanner(act);
		// With no ad, bannerView stays null, so the next ShowBanner tries again.
		if (ad == null) {
			return;
		}
		final String imageName = FileUtil.getFileNameFromDownloadUrl(ad.getImgUrl());
		bannerView = new ImageView(act);
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A missing image gives a null bitmap, which leaves the view empty but still clickable.
		bannerView.setImageBitmap(ImageDownloader.getInstance(act).getBitmap(ad.getImgUrl()));
		bannerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Utils.openGooglePlay(act, "market://details?id=" + ad.getPackageName());
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
				// The click is reported even when Google Play could not be opened.
				listener.onClick("banner", imageName);
			}
		});
		// Sized like the standard 320x50 dp banner.
		float density = act.getResources().getDisplayMetrics().density;
		// For example, density 2.0 gives 640 x 100 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
		// A bannerPos that is not an integer makes parseInt throw NumberFormatException.
		params.gravity = getBannerGravity(Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos", "9")));
		GetBannerContainer().addView(bannerView, params);
		// Marks the banner as loaded again after a destroy, so HasBannerShow sees it.
		OnLoaded(PushType.Banner, "sprinkle");
	}

	@Override
	public void OnDestroyBanner() {
		super.OnDestroyBanner();
		// Forgetting the view lets the next ShowBanner build a new one.
		bannerView = null;
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.sprinkle;
	}

	@Override
	public boolean HasAdType(PushType type) {
		switch (type) {
			case AD:
			case Banner:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Playable while the list of the type holds an ad whose image is downloaded and the error
	 * limit is not reached.
	 */
	@Override
	public boolean CanPlay(PushType _type) {
		ArrayList<SprinkleAd> list;
		switch (_type) {
			case AD:
				list = SprinkleBiz.getInstance().getFullSprinkleAdList();
				break;
			case Banner:
				list = SprinkleBiz.getInstance().getBannerSprinkleAdList();
				break;
			default:
				return false;
		}
		if (list == null || IsErrorMax(_type)) {
			return false;
		}
		// SprinkleBiz hands each list over only once it is filled.
		for (int i = 0; i < list.size(); i++) {
			// One downloaded image in the list is enough.
			if (ImageDownloader.getInstance(AdSDKApi.GetContext()).hasPic(list.get(i).getImgUrl())) {
				return true;
			}
		}
		return false;
	}
}
