/*
 * Keeps, per ad type, an ordered queue of channels still to initialize, and starts them one at a
 * time. StartInit begins the AD, Video and Banner queues independently. InitNext takes the head
 * channel off its queue and calls the matching Init method, and that channel's OnInitlized calls
 * InitNext again once its init ends by success, failure or timeout.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.ShowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 渠道管理器
 * 用来管理和调配私有渠道开启，开启顺序。
 */
public class ChannelManager {

    /**
     * Static and shared by all callers; the order within each list is the init order.
     */
    private static HashMap<ShowData.PushType, List<ChannelType>> maps = new HashMap<>();

    //'添加，渠道'
    public static void AddChannel(ShowData.PushType _pushType, ChannelType _channel) {
        // Null is never queued, and a channel already queued for the type is not added twice.
        if (_channel == ChannelType.Null) return;
        if (!maps.containsKey(_pushType)) {
            maps.put(_pushType, new ArrayList<ChannelType>());
        }
        if (!maps.get(_pushType).contains(_channel)) {
            maps.get(_pushType).add(_channel);
        }
    }

    //'删除,渠道'
    private static void RemoveChannel(ShowData.PushType _pushType, ChannelType _type) {
        // Called only after GetNextChannel found the channel, so the list for the type exists.
        maps.get(_pushType).remove(_type);
    }

    //获取，渠道处理顺序。第一个
    private static ChannelType GetNextChannel(ShowData.PushType _type) {
        if (!maps.containsKey(_type)) {
            return ChannelType.Null;
        }
        if (maps.get(_type).size() == 0) {
            return ChannelType.Null;
        }
        return maps.get(_type).get(0);
    }

    //'初始化【开始】。'
    public static void StartInit() {
        InitNext(ShowData.PushType.AD);
        InitNext(ShowData.PushType.Video);
        InitNext(ShowData.PushType.Banner);
    }

    public static void InitNext(ShowData.PushType _type) {
        ChannelType channel = GetNextChannel(_type);
        if (channel != ChannelType.Null) {
            Logger.e("Begin : " + channel);
            // Removed before its Init call, so a nested InitNext from OnInitlized picks the
            // following channel instead of this one.
            RemoveChannel(_type, channel);
            switch (_type) {
                case AD:
                    GetChannel(channel).InitAd();
                    break;
                case Banner:
                    GetChannel(channel).InitBanner();
                    break;
                case Video:
                    GetChannel(channel).InitVideo();
                    break;
            }
        }
    }

    public static BaseChannel GetChannel(ChannelType _channel){
        return _channel.Manager();
    }
}
