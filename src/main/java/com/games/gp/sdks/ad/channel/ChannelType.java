/*
 * Lists the supported ad networks with their key names and maps each one to its singleton channel
 * object, falling back to DefaultChannel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

import java.util.Locale;

/**
 * 渠道枚举
 *
 * @name: 渠道的 key name。
 * @Manager: 获取对应的渠道类
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public enum ChannelType {

    Null(""),
    vungle("vungle"),
    unity("unity"),
    sprinkle("sprinkle"),
    facebook("facebook"),
    admob("admob");

    private String _name = "" ;
    ChannelType(String name) {
        this._name = name ;
    }

    public BaseChannel Manager() {
        // Null, and any constant without its own case, resolves to the DefaultChannel singleton.
        switch (this) {
            case facebook:{
                return FacebookManager.getInstance() ;
            }
            case admob:{
                return AdMobManager.getInstance() ;
            }
            case vungle:{
                return VungleManager.getInstance() ;
            }
            case unity:{
                return UnityManager.getInstance();
            }
            case sprinkle:{
                return SprinkleManager.getInstance();
            }
            default: {
                return DefaultChannel.GetInstance() ;
            }
        }
    }

    public String GetName() {
        return _name ;
    }

    public static ChannelType ParesType(String _type_name) {
        ChannelType _type = Null ;
        try {
            // Lowercases with a fixed locale so valueOf matches the lowercase constants; for
            // example, AdMob becomes admob. An unknown name or a null argument throws inside the
            // try and leaves Null. The string Null lowercases to null, matches no constant, and
            // also gives Null.
            _type = ChannelType.valueOf(_type_name.toLowerCase(Locale.ENGLISH)) ;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return _type ;
    }
}
