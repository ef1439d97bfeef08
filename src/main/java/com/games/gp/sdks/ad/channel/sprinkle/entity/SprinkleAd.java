/*
 * Holds one ad read from a JSON object: image URL, package name and type, each set only if its key
 * is present. isShow starts at 0, and SprinkleBiz sets it to 1 to skip the ad.
 */
package com.games.gp.sdks.ad.channel.sprinkle.entity;

import org.json.JSONObject;

public class SprinkleAd {
	
	private String imgUrl;
	private String packageName;
	private int isShow;
	private int type;
	
	/**
	 * A missing key leaves its field null or 0. A value of the wrong type throws, which is caught
	 * and leaves the later fields unset.
	 */
	public SprinkleAd(JSONObject json)
	{
		try {
			if(json.has("img_url"))
			{
				imgUrl = json.getString("img_url");
			}
			if(json.has("pack_name"))
			{
				packageName = json.getString("pack_name");
			}
			if(json.has("type"))
			{
				type = json.getInt("type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}	
	
	public String getImgUrl() {
		return imgUrl;
	}
	public String getPackageName() {
		return packageName;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	
	public int getType() {
		return type;
	}

}
