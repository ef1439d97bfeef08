/*
 * Stands in as a channel object when no real network matches: it reports the Null type and can
 * neither play nor offer any ad type.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.ShowData;

/**
 * 默认渠道。
 * 用于查找不到渠道时，能够调度的对象。
 */

public class DefaultChannel extends BaseChannel {

    /**
     * Created eagerly and returned by ChannelType.Manager for Null.
     */
    private static DefaultChannel Instance = new DefaultChannel() ;
    public static DefaultChannel GetInstance(){return Instance;}

    @Override
    public void InitVideo() {
        // Keeps the base behaviour, so a call still marks Video as initializing and schedules the
        // 30-second timeout.
        super.InitVideo();
        Logger.i( "DefaultChannel InitVideo");
    }
    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        Logger.i( "DefaultChannel ShowAd");
    }
    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        Logger.i( "DefaultChannel ShowVideo");
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.Null;
    }

    @Override
    public boolean HasAdType(ShowData.PushType _type) {
        return false ;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {
        return false ;
    }
}
