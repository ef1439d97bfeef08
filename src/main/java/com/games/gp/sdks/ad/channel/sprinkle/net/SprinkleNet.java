/*
 * Sends the ad request to a fixed endpoint with the parameters built by BaseParam and returns the
 * parsed JSON.
 */
package com.games.gp.sdks.ad.channel.sprinkle.net;

import android.content.Context;

import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.util.BaseParam;

import org.json.JSONObject;

public class SprinkleNet {
	
	public static SprinkleNet instance  = null;
	private Context mContext = null;
	
	public SprinkleNet(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static SprinkleNet getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new SprinkleNet(context);
		}
		
		return instance;
	}	
	
	/**
	 * Any exception gives null, so callers must handle a null result.
	 */
	public JSONObject getSprinkleData(boolean isLandscapt,String packageList)
	{
		JSONObject json;
		try {
			String url = "https://ads.example/api/Advert/gmgADIssue2?";
			json = HttpClientUtil.getJSON(url+BaseParam.getBaseParam(mContext,isLandscapt,packageList));
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}

}
