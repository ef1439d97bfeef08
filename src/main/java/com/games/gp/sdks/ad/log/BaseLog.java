/*
 * Holds one ad event record for upload: a numeric event type, the ad company, the ad type, the
 * placement position and an image name. The constants give the allowed event codes and company and
 * type names. toJson turns a record into a JSON object, which LogBiz appends to its stored queue.
 */
package com.games.gp.sdks.ad.log;

import org.json.JSONObject;

public class BaseLog {

    // 日志类型
    /** 请求广告 */
    public static final int REQ_LOG = 1;
    /** 加载成功 */
    public static final int LOAD_SUCCESS = 2;
    /** 加载失败 */
    public static final int LOAD_FAILED = 3;
    /** 展现成功 */
    public static final int SHOW_SUCCESS = 4;
    /** 点击广告 */
    public static final int CLICK_AD = 5;
    /** 视频完成 */
    public static final int VIDEO_FINISH = 6;

//	广告公司：
	public static final String AD_ADMOB = "admob";
	public static final String AD_FACEBOOK = "facebook";
	public static final String AD_VUNGLE = "vungle";
	public static final String AD_UNITY = "unity";
	public static final String AD_LT = "sprinkle";
//	广告类型：
	public static final String AD_BANNER = "banner";
	public static final String AD_FULL = "full";
	public static final String AD_VIDEO = "video";


	/**
	 * Expected to be one of the event codes above, 1 through 6.
	 */
	private int sendType;// 日志类型
    private String adName;// 广告商(admob等)
    private String adType;// 广告类型(banner, full, video)
    /**
     * Kept as text, for example "7", and written to JSON unchanged.
     */
    private String position;// 广告位置
    /**
     * Starts empty rather than null, unlike the other text fields.
     */
    private String imageName = "";

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Keys are send_type, ad_company, ad_type, ad_position and image; if building the object
     * throws, the trace is printed and null is returned.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("send_type", sendType);
            json.put("ad_company", adName);
            json.put("ad_type", adType);
            json.put("ad_position", position);
            json.put("image", imageName);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
