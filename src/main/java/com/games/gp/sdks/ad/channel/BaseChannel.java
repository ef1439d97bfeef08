/*
 * Provides the shared lifecycle for one ad network per subclass. Per ad type, a lazily filled
 * status map tracks whether initialization is running or done, how many loads failed, and whether
 * a show is waiting for a load. Init calls mark the type as initializing and schedule a 30-second
 * timeout on a main-thread Handler; the first of a success, failure or timeout finishes the type
 * and asks ChannelManager to start the next queued channel. Subclasses report network events
 * through the protected On* methods, which forward to the AdPlayCallback, send logs and cancel
 * pending timeouts. Banners share one static container, and one static field records which channel
 * owns it.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.ShowData;

import java.util.HashMap;

/**
 * 抽象渠道类。
 * 功能:
 * 1.管理广告接口。
 * 2.提供抽象接口。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseChannel {

    // Failure count at which IsErrorMax reports the type as exhausted; OnNoFill jumps past it by
    // setting the count to 100.
    protected static final int MAX_FAIL_TIME_ALLOW = 3 ;

    // Set by OnLoaded for Banner and cleared by OnDestroyBanner; HasBannerShow needs it together
    // with a visible container.
    private boolean isBannerLoaded = false ;

    public abstract ChannelType GetChannel(); //每个渠道的唯一标识。参考：ChannelType
    // Abstract per-type queries each network answers; DefaultChannel answers false to both.
    public abstract boolean CanPlay(ShowData.PushType _type);
    public abstract boolean HasAdType(ShowData.PushType _type);

    // Shared across every channel: the instance whose banner currently owns the container.
    // ShowBanner replaces it and DestroyBanner clears it.
    public static BaseChannel mCurrentBannerChannel = null ;
    // Single full-screen container reused by every channel's banner, created by GetBannerContainer
    // and hidden or emptied by the handler.
    private static FrameLayout layout = null;
    // Static flag raised by OnStart and lowered by OnClose, so it reflects the latest start or
    // close of any channel.
    public static boolean hasViewShown = false ;
    // Per-instance status, one entry per ad type, created on first access through GetStatus.
    private HashMap<ShowData.PushType, ChannelStatus> mStatusMap = new HashMap<>();

    // Handler message codes; OnInitlized removes the three init-timeout codes, and OnStart and
    // OnLoaded remove the two load-timeout codes.
    private static final int MSG_INTI_VIDEO_TIME_OUT = 0x01;
    private static final int MSG_HIDE_BANNER = 0x02;
    private static final int MSG_SHOW_BANNER = 0x03;
    private static final int MSG_DESTROY_BANNER = 0x04;

    private static final int MSG_AD_LOAD_TIMEOUT = 0x05 ;
    private static final int MSG_VIDEO_LOAD_TIMEOUT = 0x06 ;

    private static final int MSG_INTI_AD_TIME_OUT = 0x08;
    private static final int MSG_INTI_BANNER_TIME_OUT = 0x09 ;

    // Created lazily by GetHandler on the main looper, so queued work runs on the UI thread
    // whichever thread posts it.
    private Handler mHandler = null ;
    // Last positions passed to ShowVideo, ShowBanner and ShowAd; getPosition picks one by ad type
    // for callbacks and logs.
    protected int mVideoPosition ;
    protected int mBannerPosition ;
    protected int mAdPosition ;
    private AdPlayCallback mCallback ;
    private static ChannelType curLoadingForChannel = ChannelType.Null;

    // Creates the shared banner container once and adds it to the activity's content view. Both
    // LayoutParams sizes are MATCH_PARENT, so it covers the whole screen. Every call makes it
    // visible again.
    protected static FrameLayout GetBannerContainer() {
        if (layout == null) {
            Activity act = AdSDKApi.GetContext();
            layout = new FrameLayout(act.getApplicationContext());
            layout.setBackgroundColor(Color.TRANSPARENT);
            act.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    public void SetCallback(AdPlayCallback callback) {
        this.mCallback = callback ;
    }

    /**
     * 是否需要初始化
     */
    public boolean NeedInitialize(ShowData.PushType _type) {
        // True only while the type is neither initializing nor finished; once OnInitlized sets
        // mHasInited this stays false for this instance, whether the init succeeded or failed.
        ChannelStatus status = GetStatus(_type) ;
        return !status.mIsIntializing && !status.mHasInited ;
    }

    /**
     * 开始初始化 视频广告
     */
    public void InitVideo() {
        ChannelStatus status = GetStatus(ShowData.PushType.Video) ;
        status.mIsIntializing = true ;

        // If OnInitlized does not run within 30 seconds, the handler finishes the init as failed
        // so the ChannelManager queue for this type still advances.
        Message msg = new Message();
        msg.what = MSG_INTI_VIDEO_TIME_OUT;
        // arg1 carries the type's value plus one; the handler turns it back into a type with
        // PushType.Parse when the timeout fires.
        msg.arg1 = ShowData.PushType.Video.value +1;
        GetHandler().sendMessageDelayed(msg, 30000);// 30秒后，警告初始化超时
        Logger.d(GetChannel().GetName() + " InitVideo");
    }

    /**
     * 开始初始化 插屏广告
     */
    public void InitAd() {
        Logger.d(GetChannel().GetName() + " InitAd");
        GetStatus(ShowData.PushType.AD).mIsIntializing = true ;

        // Same timeout scheme as InitVideo, using the AD init-timeout code.
        Message msg = new Message();
        msg.what = MSG_INTI_AD_TIME_OUT;
        msg.arg1 = ShowData.PushType.AD.value +1;
        GetHandler().sendMessageDelayed(msg, 30000);// 30秒后，警告初始化超时
    }

    /**
     * 开始初始化 Banner广告
     */
    public void InitBanner() {
        Logger.d(GetChannel().GetName() + " InitBanner");
        GetStatus(ShowData.PushType.Banner).mIsIntializing = true ;

        // Same timeout scheme as InitVideo, using the Banner init-timeout code.
        Message msg = new Message();
        msg.what = MSG_INTI_BANNER_TIME_OUT;
        msg.arg1 = ShowData.PushType.Banner.value +1;
        GetHandler().sendMessageDelayed(msg, 30000);// 30秒后，警告初始化超时
    }

    public void ShowAd(int position) {
        mAdPosition = position ;
        Logger.d(GetChannel().GetName() + " ShowAd-"+position);
        // Only records the position and starts initialization on first use; subclass overrides do
        // the actual display.
        if (NeedInitialize(ShowData.PushType.AD)) {
            InitAd();
        }
    }

    public void ShowVideo(int position) {
        curLoadingForChannel = GetChannel();
        mVideoPosition = position ;
        Logger.d(GetChannel().GetName() + " ShowVideo-"+position);
        if (NeedInitialize(ShowData.PushType.Video)) {
            InitVideo();
        }
    }

    public void ShowBanner(int position) {
        mBannerPosition = position ;
        Logger.d(GetChannel().GetName() + " ShowBanner-"+position);
        // Example: if channel A owns the banner and B calls ShowBanner, A's DestroyBanner empties
        // the shared container and B becomes the owner; if A calls again instead, its banner is
        // only made visible and ownership stays.
        if (mCurrentBannerChannel != null) {
            if (mCurrentBannerChannel == this) {
                ResumeBanner();
                return ;
            }
            mCurrentBannerChannel.DestroyBanner();
        }
        mCurrentBannerChannel = this ;
    }

    /**
     * 隐藏Banner
     */
    public void HideBanner() {
        // Only hides the shared container; views and ownership stay, so ResumeBanner can show it
        // again.
        GetHandler().sendEmptyMessage(MSG_HIDE_BANNER);
    }

    /**
     * 销毁Banner，回收资源
     */
    public void DestroyBanner() {
        // The removal runs later on this instance's handler, which also calls this instance's
        // OnDestroyBanner; ownership is cleared at once, so a following ShowBanner on another
        // channel already sees no owner.
        GetHandler().sendEmptyMessage(MSG_DESTROY_BANNER);
        mCurrentBannerChannel = null ;
    }

    /**
     * Banner销毁
     */
    public void OnDestroyBanner(){
        isBannerLoaded = false;
    }

    /**
     * 重新显示
     */
    public void ResumeBanner() {
        GetHandler().sendEmptyMessage(MSG_SHOW_BANNER);
    }


    public boolean HasBannerShow() {
        // layout is static, so another channel may have set its visibility; isBannerLoaded ties
        // the answer to this instance.
        return isBannerLoaded && layout != null && (layout.getVisibility() == View.VISIBLE);
    }

    public ChannelStatus GetStatus(ShowData.PushType _type) {
        ChannelStatus status ;
        // A missing type gets a fresh status with every flag false and zero failures, so callers
        // never receive null.
        if (mStatusMap.containsKey(_type)) {
            status = mStatusMap.get(_type);
        }else {
            status = new ChannelStatus();
            mStatusMap.put(_type, status);
        }
        return status ;
    }

    /**
     * ad 渠道初始化完成，请显示调用
     */
    protected void OnInitlized(ShowData.PushType _type, boolean _isSuccess) {
        ChannelStatus status = GetStatus(_type);
        Logger.d("[InitAd]"+GetChannel().GetName()+" > "+_type.name() +  " 初始化 " + (_isSuccess ? "成功" : "失败"));
        // The guard makes the first outcome win: a success, error or timeout arriving later is
        // only logged, and the queue is not advanced twice.
        if (!status.mHasInited) {
            status.mHasInited = true ;
            status.mIsIntializing = false ;
            status.isInitializedSuccess = _isSuccess ;
            switch (_type) {
                case AD:
                    // Cancels this channel's pending 30-second init timeout for the type.
                    GetHandler().removeMessages(MSG_INTI_AD_TIME_OUT);
                    break;
                case Video:
                    GetHandler().removeMessages(MSG_INTI_VIDEO_TIME_OUT);
                    break;
                case Banner:
                    GetHandler().removeMessages(MSG_INTI_BANNER_TIME_OUT);
                    break;
            }
            // Starts the next queued channel for this type, chaining initialization one channel at
            // a time.
            ChannelManager.InitNext(_type);
        }
    }

    protected void OnError(ShowData.PushType _type, String message) {
        ChannelStatus status = GetStatus(_type);
        // Each error counts toward MAX_FAIL_TIME_ALLOW, so three errors make IsErrorMax true.
        status.loadFailTimes ++ ;
        if (mCallback != null) {
            mCallback.onError(GetChannel(), _type, message, getPosition(_type));
        }
        StopWait(_type);
        // Finishes initialization as failed if it was still open, which also advances the
        // ChannelManager queue.
        OnInitlized(_type, false);
    }

    protected void OnLoadFailed(ShowData.PushType _type,String adName){
        sendLog(BaseLog.LOAD_FAILED,_type,adName);
    }

    protected void OnVideoComplete(ShowData.PushType _type,String adName){
        sendLog(BaseLog.VIDEO_FINISH,_type,adName);
    }

    protected void OnCompletion(ShowData.PushType _type) {
        if (mCallback != null) {
            mCallback.onCompletion(GetChannel(), _type, getPosition(_type));
        }
        StopWait(_type);
    }

    protected void hasShowAd(ShowData.PushType _type,String adName){
        sendLog(BaseLog.SHOW_SUCCESS,_type,adName);
    }

    protected void onClicked(ShowData.PushType _type,String adName){
        sendLog(BaseLog.CLICK_AD,_type,adName);
    }

    protected void OnSkip() {
        if (mCallback != null) {
            // A skipped video is reported to the callback as an error with the message skip, not
            // as a completion.
            mCallback.onError(GetChannel(),ShowData.PushType.Video,"skip",mVideoPosition);
        }
        AdController.getInstance().SendLog(GetChannel(), mVideoPosition, GetChannel().GetName() + "_Video_skip");
        StopWait(ShowData.PushType.Video);
    }

    protected void OnStart(ShowData.PushType _type) {
        hasViewShown = true ;
        if (mCallback != null) {
            mCallback.onStart(GetChannel(), _type);
        }
        switch (_type) {
            case AD:
                // Cancels a load-timeout message still queued, since the ad has started.
                GetHandler().removeMessages(MSG_AD_LOAD_TIMEOUT);
                break;
            case Video:
                GetHandler().removeMessages(MSG_VIDEO_LOAD_TIMEOUT);
                break;
        }
        StopWait(_type);
    }

    /**
     * 广告加载完成
     */
    protected void OnLoaded(final ShowData.PushType _type,final String adName) {
        if (_type == ShowData.PushType.Banner){ isBannerLoaded = true;}
        AdSDKApi.HideLoading(GetChannel(), _type);
        // A successful load clears any failure count, including the 100 set by OnNoFill.
        GetStatus(_type).loadFailTimes = 0 ;
        sendLog(BaseLog.LOAD_SUCCESS,_type,adName);
        OnInitlized(_type, true);
        // Read after OnInitlized and before the final StopWait clears it; if WaitFor marked a
        // pending show, AD and Video call Show again with the stored position, while Banner has no
        // replay.
        boolean isWaitForType = IsWait(_type) ;
        switch (_type) {
            case AD:
                GetHandler().removeMessages(MSG_AD_LOAD_TIMEOUT);
                if (isWaitForType) {
                    ShowAd(mAdPosition);
                }
                break;
            case Video:
                GetHandler().removeMessages(MSG_VIDEO_LOAD_TIMEOUT);
                if (isWaitForType) {
                    ShowVideo(mVideoPosition);
                }
                break;
        }
        StopWait(_type);
    }

    protected void sendSprinkleLog(int logType,String imageName,ShowData.PushType _type){
        // Same type mapping as sendLog, but the ad name is fixed and an image name is added.
        String adType = "" ;
        if (_type ==  ShowData.PushType.Banner) adType="banner";
        if (_type == ShowData.PushType.Video) adType="video";
        if (_type == ShowData.PushType.AD) adType="full";
        BaseLog log = new BaseLog();
        log.setSendType(logType);
        log.setAdName("sprinkle");
        log.setAdType(adType);
        log.setPosition(""+getPosition(_type));
        log.setImageName(imageName);
        LogApi.sendLog(log);
    }

    protected void sendLog(int logType,ShowData.PushType _type,String adName){
        // Maps the type to the log's ad type: Banner to banner, Video to video, AD to full; any
        // other type keeps the initial value.
        String adType = "" ;
        if (_type ==  ShowData.PushType.Banner) adType="banner";
        if (_type == ShowData.PushType.Video) adType="video";
        if (_type == ShowData.PushType.AD) adType="full";
        BaseLog log = new BaseLog();
        log.setSendType(logType);
        log.setAdName(adName);
        log.setAdType(adType);
        log.setPosition(""+getPosition(_type));
        LogApi.sendLog(log);
    }

    protected void OnNoFill(ShowData.PushType _type) {
        // 100 is far above MAX_FAIL_TIME_ALLOW, so one no-fill makes IsErrorMax true for this type
        // until a later OnLoaded resets the count.
        GetStatus(_type).loadFailTimes = 100 ;
        StopWait(_type);
        OnInitlized(_type, false);
    }

    /**
     * 标记为等待，加载完成后再显示。
     */
    protected void WaitFor(ShowData.PushType _type) {
        GetStatus(_type).isWaitForShow = true ;
     }

    private boolean IsWait(ShowData.PushType _type) {
        return GetStatus(_type).isWaitForShow ;
    }

    public void StopWait(ShowData.PushType _type) {
        GetStatus(_type).isWaitForShow = false ;
    }

    public boolean IsErrorMax(ShowData.PushType _type) {
        return GetStatus(_type).loadFailTimes >= MAX_FAIL_TIME_ALLOW ;
    }

    protected void OnClose(ShowData.PushType _type){
        hasViewShown = false ;
        if (mCallback != null) {
            mCallback.onClose(GetChannel(),_type);
        }
    }

    public void TimeOut(ShowData.PushType _type) {
        // Posts the load-timeout message for immediate handling; Banner and any other type are
        // ignored. The handler reports it through OnError with the message load-time-out.
        switch (_type){
            case AD:
                GetHandler().sendEmptyMessage(MSG_AD_LOAD_TIMEOUT);
                break;
            case Video:
                GetHandler().sendEmptyMessage(MSG_VIDEO_LOAD_TIMEOUT);
                break;
        }
    }

    // Mutable flags for one ad type; this class reads and writes the public fields directly.
    public class ChannelStatus {
        public boolean isWaitForShow = false ;
        public int loadFailTimes = 0 ;
        public boolean isInitializedSuccess ;
        public boolean isIntializedTimeout ;
        public boolean mHasInited ;
        public boolean mIsIntializing ;
    }

    private int getPosition(ShowData.PushType _type) {
        // Any type other than Banner, Video or AD gives 0.
        int position = 0 ;
        if (_type ==  ShowData.PushType.Banner) position=mBannerPosition;
        if (_type == ShowData.PushType.Video) position=mVideoPosition;
        if (_type == ShowData.PushType.AD) position=mAdPosition;
        return position ;
    }

    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Destroy empties and hides the shared container, then clears this
                        // instance's banner-loaded flag.
                        case MSG_DESTROY_BANNER:
                            if (layout != null){
                                layout.removeAllViews();
                                layout.setVisibility(View.GONE);
                            }
                            OnDestroyBanner();
                            break;
                        case MSG_HIDE_BANNER:
                            if (layout != null) {
                                layout.setVisibility(View.GONE);
                            }
                            break;
                        case MSG_INTI_VIDEO_TIME_OUT:
                            // The init timed out before any result: mark it, then finish the init
                            // as failed so the next queued channel can start.
                            ShowData.PushType video_type = ShowData.PushType.Parse(msg.arg1);
                            GetStatus(video_type).isIntializedTimeout = true ;
                            Logger.d("[InitAd]" + GetChannel().GetName() + " > " + video_type.name() + " 初始化超时");
                            OnInitlized(video_type, false);
                            AdController.getInstance().SendLog(GetChannel(), mVideoPosition, video_type.name() + " Init Timeout(30s)");
                            break;
                        case MSG_INTI_AD_TIME_OUT:
                            ShowData.PushType ad_type = ShowData.PushType.Parse(msg.arg1);
                            GetStatus(ad_type).isIntializedTimeout = true ;
                            Logger.d("[InitAd]" + GetChannel().GetName() + " > " + ad_type.name() + " 初始化超时");
                            OnInitlized(ad_type, false);
                            AdController.getInstance().SendLog(GetChannel(), mAdPosition, ad_type.name() + " Init Timeout(30s)");
                            break;
                        case MSG_INTI_BANNER_TIME_OUT:
                            ShowData.PushType banner_type = ShowData.PushType.Parse(msg.arg1);
                            GetStatus(banner_type).isIntializedTimeout = true ;
                            Logger.d("[InitAd]" + GetChannel().GetName() + " > " + banner_type.name() + " 初始化超时");
                            OnInitlized(banner_type, false);
                            AdController.getInstance().SendLog(GetChannel(), mBannerPosition, banner_type.name() + " Init Timeout(30s)");
                            break;
                        case MSG_SHOW_BANNER:
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                            }
                            break;
                        // A load timeout counts as an error, so it raises loadFailTimes and closes
                        // any initialization still open.
                        case MSG_AD_LOAD_TIMEOUT:
                            OnError(ShowData.PushType.AD, "load-time-out") ;
                            StopWait(ShowData.PushType.AD);
                            break;
                        case MSG_VIDEO_LOAD_TIMEOUT:
                            OnError(ShowData.PushType.Video, "load-time-out") ;
                            StopWait(ShowData.PushType.Video);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }

        return mHandler ;
    }

    protected int getBannerGravity(int pos){
        int result;
        // Positions 1 to 9 form a 3x3 grid read row by row from the top left; for example, 6 gives
        // the middle row at the right edge and 8 gives bottom centre. Any other value also falls
        // back to bottom centre.
        switch (pos) {
            case 1:
                result = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                result = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                result = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                result = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 5:
                result = Gravity.CENTER;
                break;
            case 6:
                result = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 7:
                result = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 8:
                result = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 9:
                result = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                result = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return result;
    }
}
