/*
 * Coordinates ad display as a lazily created singleton. loadNetData parses the server or test
 * configuration into Datas (one ShowData per PushType), ReverseList and DataCenter.serverControl,
 * then posts MSG_DATA_COMPLETED so ChannelManager.StartInit runs on the main thread. showAd,
 * showVideo and showBanner store the caller's PushAdConfig under "type_position" and post a
 * message; the main-looper handler calls TryShowAd. TryShowAd picks a channel through
 * getNextShowChannel, which filters by daily play counts kept in shared preferences and by each
 * channel's CanPlay. OnPlaySuccess and OnPlayFailed find the stored config again, so they need the
 * same type and position that was requested.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.AdInfo;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.models.ShowData.PopType;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;
import com.games.gp.sdks.ad.util.ReadTestData;
import com.ltad.core.Adunion4Unity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController {

    /**
     * These are the msg.what codes that the handler in GetHandler switches on.
     */
    private static final int MSG_NO_DATA = 1;
    private static final int MSG_PLAY = 2;
    private static final int MSG_DATA_COMPLETED = 4;
    private static final int MSG_PLAY_FAILED = 5;
    private static final int MSG_PLAY_SUCCESS = 6;
    private static final int MSG_PLAY_PLAYING = 8;
    private static final int MSG_PLAY_MAX_LIMIT = 9;

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AdController instance = null;

    /**
     * Maps a position to the ReverseItem parsed from "coverParam". An item with the same position
     * as an earlier one replaces it.
     */
    private HashMap<Integer, ReverseItem> ReverseList = new HashMap<>();
    /**
     * Stays null until the first AddData call, so readers must expect null. There is at most one
     * ShowData per PushType, and a later entry replaces an earlier one.
     */
    private HashMap<PushType, ShowData> Datas = null;
    /**
     * Keyed by the string form of the type, an underscore and the position. A new request for the
     * same slot replaces the old config, so callbacks go to the most recent caller.
     */
    private HashMap<String, PushAdConfig> mConfigMap = new HashMap<>();

    /**
     * Returns null when the position has no entry.
     */
    public ReverseItem CheckTypeOfPosition(int position) {
        ReverseItem result = null;
        if (ReverseList.containsKey(position)) {
            result = ReverseList.get(position);
        }
        return result;
    }

    /**
     * Returns the live map, not a copy, and it may be null.
     */
    public HashMap<PushType, ShowData> GetDatas() {
        return Datas;
    }

    public HashMap<Integer, ReverseItem> GetReverts() {
        return ReverseList;
    }

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    private AdController() {
    }

    /**
     * Blocks a second loadNetData while one is running. The finally block clears it on every exit
     * path.
     */
    private boolean isLoadingData = false;
    /**
     * Set to true as soon as a reply carries "status", even when status is not 1. Once true,
     * MSG_NO_DATA stops triggering an automatic reload.
     */
    private boolean isServerNoConfig = false;
    /**
     * Cooldown in milliseconds, taken from the AD entry's "ad_cd" value in seconds.
     */
    private long ReverseBannerCD = 0;
    private long lastReverseBanner = 0;

    /**
     * Returns the milliseconds left in the cooldown; zero or negative means it has passed. For
     * example, a CD of 30000 with the last success 10000 ms ago gives 20000. lastReverseBanner is
     * 0 before any success, so the result is then far below zero.
     */
    public long GetReverseBannerInCD() {
        return ReverseBannerCD - (System.currentTimeMillis() - lastReverseBanner);
    }

    /**
     * Creates the map on first use and replaces any existing entry of the same type.
     */
    public void AddData(ShowData data) {
        if (Datas == null)
            Datas = new HashMap<>();
        Datas.put(data.getType(), data);
    }

    /**
     * PushType.Null means "any data at all": it is true for any non-empty map, even if every
     * AdInfo list is empty. Other types need their own entry with at least one AdInfo.
     */
    public boolean HasData(PushType type) {
        boolean result = true;
        if (Datas == null || Datas.isEmpty())
            result = false;
        else {
            if (type != PushType.Null) {
                result = Datas.containsKey(type) && Datas.get(type).getAdInfos().size() > 0;
            }
        }

        return result;
    }

    /**
     * The config is stored first so that later success or failure reports can find it. If
     * something is already playing, the caller only gets OnPlaying. Otherwise the choice is made
     * later on the main thread by TryShowAd.
     */
    public void showAd(PushAdConfig config) {
        Logger.e("showAd : " + config.position + "=>" + config.isConvertFromVideo);
        AddPushConfig(config);

        if (DataCenter.isPlaying) {
            OnPlaying(config);
        } else {
            Message msg = new Message();
            msg.obj = config;
            if (HasData(PushType.AD)) {
                msg.what = MSG_PLAY;
                GetHandler().sendMessage(msg);
            } else {
                msg.what = MSG_NO_DATA;
                GetHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Same flow as showAd, but checks for Video data.
     */
    public void showVideo(PushAdConfig config) {
        Logger.e("showVideo : " + config.position + "=>" + config.isConvertFromVideo);
        AddPushConfig(config);
        if (DataCenter.isPlaying) {
            OnPlaying(config);
        } else {
            Message msg = new Message();
            msg.obj = config;
            if (HasData(PushType.Video)) {
                msg.what = MSG_PLAY;
                GetHandler().sendMessage(msg);
            } else {
                msg.what = MSG_NO_DATA;
                GetHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Unlike showAd and showVideo, this never checks DataCenter.isPlaying, so a banner can be
     * requested while another ad plays.
     */
    public void showBanner(PushAdConfig config) {
        Logger.e("showBanner : " + config.position + "=>" + config.isConvertFromVideo);
        AddPushConfig(config);

        Message msg = new Message();
        msg.obj = config;
        if (HasData(PushType.Banner)) {
            msg.what = MSG_PLAY;
            GetHandler().sendMessage(msg);
        } else {
            msg.what = MSG_NO_DATA;
            GetHandler().sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread from MSG_PLAY. A Null channel with hasAD true means data exists but
     * every channel is capped or not ready, so the caller gets OnLimit instead of OnNoData.
     */
    private void TryShowAd(final PushAdConfig config) {
        if (config == null)
            return;
        PushData data = AdController.getInstance().getNextShowChannel(config.type, config.signChannel);
        Logger.d(data.channel.GetName());
        if (data.channel == ChannelType.Null) {
            Message msg = new Message();
            msg.obj = config;
            if (data.hasAD) {
                msg.what = MSG_PLAY_MAX_LIMIT;
                GetHandler().sendMessage(msg);
            } else {
                msg.what = MSG_NO_DATA;
                GetHandler().sendMessage(msg);
            }
        } else {
            AdController.getInstance().SendLog(data.channel, config.position, config.type == PushType.Video ? "Video" : "Ad");
            switch (config.type) {
                case AD:
                    // The loading indicator shows for an interstitial only when it replaces a
                    // video. It always shows for video and never for a banner.
                    if (config.isConvertFromVideo)
                        AdSDKApi.ShowLoading(data.channel, config.type);
                    ChannelManager.GetChannel(data.channel).ShowAd(config.position);
                    break;
                case Video:
                    AdSDKApi.ShowLoading(data.channel, config.type);
                    ChannelManager.GetChannel(data.channel).ShowVideo(config.position);
                    break;
                case Banner:
                    ChannelManager.GetChannel(data.channel).ShowBanner(config.position);
                    break;
            }

        }
    }

    /**
     * Fetches and parses on the calling thread; only the completion signal goes through the
     * handler. Test mode reads bundled data instead of calling ADNet.
     */
    public void loadNetData() {
        if (isLoadingData) {
            Logger.d("正在请求数据中，不需要重复请求...");
            return;
        }
        isLoadingData = true;
        try {
            String ret;
            if (AdSDKApi.test) {
                ret = ReadTestData.readTestData();
            } else {
                ADNet net = new ADNet(AdSDKApi.GetContext());
                ret = net.LoadServerAdConfig();
            }

            Logger.e("loadNetData => " + ret);

            // An empty reply leaves all existing state unchanged and clears the loading flag
            // through finally.
            if ("".equals(ret)) {
                Logger.d("没有获取到服务器数据");
                return;
            }

            JSONObject retJson = new JSONObject(ret);
            if (!retJson.has("status"))
                return;

            isServerNoConfig = true;
            int status = JsonUtils.LGetInt(retJson, "status", 0);
            if (status != 1)
                return;

            if (retJson.has("is_vip")) {
                int is_vip = retJson.getInt("is_vip");
                Adunion4Unity.isVip = is_vip == 1;
            }

            if (retJson.has("ad_control")) {
                JSONArray idsArray = retJson.getJSONArray("ad_control");
                // Reset to -1 whenever the reply contains "ad_control".
                DataCenter.forceConfigId = -1;
                for (int i = 0; i < idsArray.length(); i++) {
                    // Each entry is "prefix@k=v|k=v|..." and only the text after the first '@' is
                    // used. The pipe is escaped because split takes a regex. If an entry has no
                    // '@', the index error lands in the outer catch and the rest of the parse is
                    // skipped.
                    String[] idsInfo = idsArray.getString(i).split("@")[1].split("\\|");
                    for (int x = 0; x < idsInfo.length; x++) {
                        //adv_realm=102|adv_title=pktest|adv_id=100
                        String key = idsInfo[x].split("=")[0];
                        String id = idsInfo[x].split("=")[1];
                        // The first value for a key wins; existing keys are never overwritten,
                        // even by later reloads.
                        if (!DataCenter.serverControl.containsKey(key))
                            DataCenter.serverControl.put(key, id);
                    }
                }
            }

            if (retJson.has("coverParam")) {
                JSONArray reveseArray = retJson.optJSONArray("coverParam");
                if (reveseArray != null && reveseArray.length() > 0) {
                    for (int i = 0; i < reveseArray.length(); i++) {
                        // One coverParam object can yield several items, and each is filed under
                        // its own position.
                        List<ReverseItem> item = ReverseItem.Parse(reveseArray.getJSONObject(i));
                        if (item == null || item.size() == 0)
                            continue;
                        for (int k = 0; k < item.size(); k++) {
                            ReverseList.put(item.get(k).position, item.get(k));
                        }
                    }
                }
            }

            /********广告数据*********/
            JSONArray array = retJson.optJSONArray("data");
            // With no "data" array the method returns before MSG_DATA_COMPLETED, so the channels
            // are not initialised by this call.
            if (array == null || array.length() <= 0)
                return;

            for (int i = 0; i < array.length(); i++) {
                ShowData showData = new ShowData();
                JSONObject json = array.getJSONObject(i);
                Logger.e("parse data:" + json.toString());
                showData.Parse(json);
                AddData(showData);
                if (showData.getType() == PushType.AD) {
                    // Only the AD entry sets the cooldown. For example, "ad_cd" 30 becomes 30000
                    // ms.
                    ReverseBannerCD = JsonUtils.GetInt(json, "ad_cd", 0) * 1000;
                }
            }

            // Posted only after every entry has been added, so StartInit sees the complete Datas.
            GetHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            isLoadingData = false;
        }
    }

    /**
     * Always returns a PushData. The channel stays Null when nothing is eligible, and hasAD tells
     * whether the type has any AdInfos at all.
     */
    public PushData getNextShowChannel(PushType type, ChannelType _signChannel) {
        PushData result = new PushData();
        result.channel = ChannelType.Null;
        result.hasAD = false;

        if (HasData(type)) {
            ShowData showData = Datas.get(type);
            ArrayList<AdInfo> adInfoList = showData.getAdInfos();
            result.hasAD = adInfoList.size() > 0;
            ArrayList<AdInfo> tmpInfos = new ArrayList<>();

            // A signed channel limits the choice to itself until its daily count reaches its max;
            // then the limit is dropped and every channel competes. A signed channel that is not
            // in the list keeps the limit, so nothing matches.
            if (_signChannel != ChannelType.Null) {
                for (AdInfo info :
                        adInfoList) {
                    if (info.GetChannel() == _signChannel) {
                        int _channel_played_times = getChannelTimes(_signChannel, type);
                        int _channel_total_times = info.getMaxTimes();
                        if (_channel_played_times >= _channel_total_times) {
                            _signChannel = ChannelType.Null;
                        }
                        break;
                    }
                }
            }

            // In probability mode the choice is a weighted random draw over the eligible channels.
            // With rates 20, 30 and 50 the total is 100: an index of 0–19 picks the first, 20–49
            // the second and 50–99 the third.
            if (showData.getPopType() == PopType.概率) {
                int totalRates = 0;
                for (AdInfo info :
                        adInfoList) {
                    ChannelType _channel = info.GetChannel();
                    if (_channel == ChannelType.Null)
                        continue;

                    if (_signChannel == ChannelType.Null || _channel == _signChannel) {
                        int adShowTimes = getChannelTimes(_channel, type); // 检查广告是否达到播放次数上限
                        if (adShowTimes >= info.getMaxTimes()) {
                            continue;
                        }

                        if (ChannelManager.GetChannel(_channel).CanPlay(type)) {
                            totalRates += info.getOrderOrRate();
                            tmpInfos.add(info);
                        }
                    }
                }
                // Requiring totalRates > 0 keeps nextInt from receiving zero. An entry with rate 0
                // adds no range, so it is never picked.
                if (tmpInfos.size() > 0 && totalRates > 0) {
                    int randomIndex = new Random().nextInt(totalRates);

                    int random = 0;
                    for (AdInfo info :
                            tmpInfos) {
                        random += info.getOrderOrRate();
                        if (randomIndex < random) {
                            result.channel = info.GetChannel();
                            break;
                        }
                    }
                }
            } else {
                // In the other mode the highest getOrderOrRate wins, and a tie goes to the
                // earliest eligible entry in list order.
                int maxWeight = 0;
                for (AdInfo info :
                        adInfoList) {
                    ChannelType _channel = info.GetChannel();
                    if (_channel == ChannelType.Null)
                        continue;

                    if (_signChannel == ChannelType.Null || _channel == _signChannel) {
                        int adShowTimes = getChannelTimes(_channel, type);
                        if (adShowTimes >= info.getMaxTimes()) {
                            continue;
                        }

                        if (ChannelManager.GetChannel(_channel).CanPlay(type)) {
                            tmpInfos.add(info);
                        }
                    }
                }

                if (tmpInfos.size() > 0) {
                    for (int i = 0; i < tmpInfos.size(); i++) {
                        AdInfo info = tmpInfos.get(i);
                        maxWeight = Math.max(maxWeight, info.getOrderOrRate());
                    }
                    for (AdInfo adInfo :
                            tmpInfos) {
                        if (maxWeight == adInfo.getOrderOrRate()) {
                            result.channel = adInfo.GetChannel();
                            break;
                        }
                    }
                }

            }
        }

        return result;
    }


    /**
     * Counts plays per channel name and type for the current local date. This also writes: on a
     * new day, or on first use, it stores today's date and resets the count to 0 before returning
     * 0.
     */
    public int getChannelTimes(ChannelType _channel, PushType _type) {
        int i = 0;
        try {
            String name = _channel.GetName();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curTime = sdf.format(new Date());
            name += "_" + _type.name();

            String localTime = DataCenter.GetStringFromSp("ad_info_time_" + name, "");
            if (localTime.equals(curTime)) { // 判断是否在同一天
                i = DataCenter.GetIntFromSp("ad_info_" + name, 0);
            } else {
                DataCenter.SetStringToSp("ad_info_time_" + name, curTime);
                DataCenter.SetIntToSp("ad_info_" + name, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    public void addChannelTimes(ChannelType _channel, PushType _type, int position) {
        try {
            // Reading through getChannelTimes first means the day rollover reset happens before
            // the increment.
            int times = getInstance().getChannelTimes(_channel, _type);
            String name = _channel + "_" + _type.name();
            DataCenter.SetIntToSp("ad_info_" + name, times + 1);
            addPositionTimes(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The date is part of the key, so each day starts from zero without any reset step.
     */
    public int getPositionTimes(int position) {
        int i = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curTime = sdf.format(new Date());
            i = DataCenter.GetIntFromSp("position_" + position + "_" + curTime, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Always returns 0, whatever the stored count.
     */
    public int addPositionTimes(int position) {
        try {
            int times = getPositionTimes(position);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curTime = sdf.format(new Date());
            String key = "position_" + position + "_" + curTime;
            DataCenter.SetIntToSp(key, times + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;
    }


    public void SendLog(ChannelType _channelType, int position, String message) {
    }

    public void SendLog(String _channelType, int position, String message) {
    }

    /**
     * If no config was stored for this type and position, the message carries null and the handler
     * skips the callback.
     */
    public void OnPlayFailed(PushType _type, int position) {
        PushAdConfig config = GetConfig(_type, position);

        Message msg = new Message();
        msg.what = MSG_PLAY_FAILED;
        msg.obj = config;
        GetHandler().sendMessage(msg);
    }

    public void OnPlaySuccess(PushType _adType, int position) {
        PushAdConfig config = GetConfig(_adType, position);
        // Only a successful AD that replaced a video starts the cooldown read by
        // GetReverseBannerInCD.
        if (config != null && config.type == PushType.AD && config.isConvertFromVideo) {
            lastReverseBanner = System.currentTimeMillis();
        }

        Message msg = new Message();
        msg.what = MSG_PLAY_SUCCESS;
        msg.obj = config;
        GetHandler().sendMessage(msg);
    }

    public void OnPlaying(PushAdConfig config) {
        Message msg = new Message();
        msg.what = MSG_PLAY_PLAYING;
        msg.obj = config;
        GetHandler().sendMessage(msg);
    }

    private Handler GetHandler() {
        if (mHandler == null) {
            // Bound to the main looper so every callback runs on the UI thread, whichever thread
            // posted it.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    PushAdConfig config = (PushAdConfig) msg.obj;
                    switch (msg.what) {
                        case MSG_NO_DATA:
                            //没数据执行回调
                            if (config != null && config.callback != null)
                                config.callback.OnNoData(config.type.value);

                            // Reloads automatically only when no reply with "status" has arrived
                            // yet and no data of any type is loaded.
                            if (!isServerNoConfig && !HasData(PushType.Null))
                                AdSDKApi.LoadData();

                            break;
                        case MSG_PLAY:
                            TryShowAd((PushAdConfig) msg.obj);
                            break;
                        case MSG_DATA_COMPLETED:
                            ChannelManager.StartInit();
                            break;
                        case MSG_PLAY_FAILED:
                            if (config != null && config.callback != null) {
                                Logger.d("播放失败");
                                config.callback.OnFail(config.type.value);
                            }
                            break;
                        case MSG_PLAY_SUCCESS:
                            if (config != null && config.callback != null) {
                                Logger.d("播放成功");
                                config.callback.OnSuccess(config.type.value);
                            }
                            break;
                        case MSG_PLAY_PLAYING:
                            if (config != null && config.callback != null) {
                                config.callback.OnPlaying(config.type.value);
                            }
                            break;
                        case MSG_PLAY_MAX_LIMIT:
                            if (config != null && config.callback != null) {
                                config.callback.OnLimit(config.type.value);
                            }
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHandler;
    }

    private Handler mHandler = null;


    private void AddPushConfig(PushAdConfig config) {
        // A null config is ignored, so its later reports find nothing.
        if (config != null) {
            String key = config.type + "_" + config.position;
            mConfigMap.put(key, config);
        }
    }

    private PushAdConfig GetConfig(PushType type, int position) {
        String key = type + "_" + position;
        return mConfigMap.containsKey(key) ? mConfigMap.get(key) : null;
    }

    /**
     * The key must use the same "type_position" form as AddPushConfig. Returns the position as
     * text, or "" when absent.
     */
    public String getPosition(String key) {
        String result = "";
        if (mConfigMap.containsKey(key)) {
            result += mConfigMap.get(key).position;
        }

        return result;
    }

    /**
     * Holds the chosen channel and whether any ad data exists. getNextShowChannel sets hasAD to
     * false explicitly, overriding the true default.
     */
    private class PushData {
        public ChannelType channel;
        public boolean hasAD = true;
    }

}
