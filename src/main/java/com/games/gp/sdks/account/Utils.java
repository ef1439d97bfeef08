/*
 * Static helpers that read SIM and device identifiers from TelephonyManager, package and manifest
 * details, bundled asset files and app resources. The telephony helpers get their Context from
 * AdSDKApi.GetContext(), which is null until AdSDKApi.initAd runs; until then the lookup throws
 * and the fallback value is returned. Channel and game ids are loaded from the cha.chg properties
 * asset and cached in static fields. Most lookups swallow exceptions and answer with an empty
 * string, false, -1, null or the unchanged list instead of throwing.
 */
package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

/**
 * 一个工具类
 */
public class Utils {

    /**
     * Returned by getUuid whenever building the identifier throws.
     */
    public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";
    /**
     * Caches for getCid and getGameId; empty means not loaded yet, so a key missing from the
     * asset, which gives null, is read again on every call.
     */
    private static String chanid = "";
    private static String gameid = "";

    // 通过SIM运营商编号读取运营商名称
    public static String getOpName() {
        String mOperatorName = null;
        try {
            TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // An empty or null code gives NOSIM, the listed codes map to CM, CU or CT, and any
            // unlisted code falls back to CM; an exception such as a null context also yields
            // NOSIM.
            String mOperatorNumber = tm.getSimOperator();
            if (mOperatorNumber == null || "".equals(mOperatorNumber)) {
                mOperatorName = "NOSIM";

            } else if (mOperatorNumber.equals("46000") || mOperatorNumber.equals("46002")
                    || mOperatorNumber.equals("46007")) {
                mOperatorName = "CM";
            } else if (mOperatorNumber.equals("46001") || mOperatorNumber.equals("46006")) {
                mOperatorName = "CU";
            } else if (mOperatorNumber.equals("46003") || mOperatorNumber.equals("46005")) {
                mOperatorName = "CT";
            } else {
                mOperatorName = "CM";
            }
        } catch (Exception e) {
            mOperatorName = "NOSIM";
            e.printStackTrace();
        }

        return mOperatorName;
    }

    /**
     * 返回手机设置的IMEI 信息 若获取不到 则返回空串
     */
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null returned by the platform getter passes straight through; only an exception
            // turns the result into an empty string, as in the three getters below.
            return tm.getDeviceId();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 返回手机设置的SimOperator
     */
    public static String getSimOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 返回手机设置的SubscriberId 信息
     */
    public static String getSubscriberId() {
        try {
            TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 返回手机设置的SimSerial 信息
     */
    public static String getSimSerialNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (Exception e) {

        }
        return "";
    }

    //获取手机硬件UUID
    public static String getUuid(){
        try {
            final TelephonyManager tm = (TelephonyManager) AdSDKApi.GetContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with an empty string turns a null identifier into the text null, so a
            // missing value still hashes instead of throwing.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + Settings.Secure.getString(AdSDKApi.GetContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The ANDROID_ID hash fills the most significant 64 bits; the device id hash is
            // shifted into the upper half of the least significant 64 bits and OR'd with the SIM
            // serial hash, so identical inputs give an identical UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
           return deviceUuid.toString();
        } catch (Exception e) {
            return DEFAULT_UUID;
        }
    }

    /**
     * 根据包名检查包是否安装
     */

    public static boolean getPackage(Context context, String packname) {
        PackageInfo packageInfo;
        try {
            // A missing package, any other exception and any Error are all reported as not
            // installed.
            packageInfo = context.getPackageManager().getPackageInfo(packname,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception err) {
            return false;
        } catch (Error erro) {
            return false;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查地址是否非空
     */
    public static boolean checkisGooglePlayUrl(String url) {
        // Any non-null, non-empty text passes; the form of the address is not checked.
        return url != null && !"".equals(url);
    }

    /**
     * 打开google play 商店
     */
    public static void openGooglePlay(Context context, String url) {
        // The intent is pinned to the Play store package, so startActivity throws
        // ActivityNotFoundException when no activity there handles it; callers must handle that.
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        play.setPackage("com.android.vending");
        context.startActivity(play);
    }

    public static String getChannelId(final Context context) {
        return getChannelId(context, "unknown");
    }

    /**
     * An exception from getCid, such as getProperty called on the null that getProperties returns
     * when the asset cannot be opened, leaves the empty string.
     */
    public static String getChannelId(final Context context, String url) {
        String chan = "";
        try {
            chan = Utils.getCid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chan;
    }

    public static String getAppId(final Context context) {
        // Same pattern as getChannelId, but the failure value is null rather than an empty string.
        String appId = null;
        try {
            appId = Utils.getGameId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    public static String getCid(Context context) {
        if(TextUtils.isEmpty(chanid)){
            // Calling this directly throws NullPointerException when the asset cannot be opened;
            // getChannelId and getAppId are the wrappers that absorb it.
            chanid = getProperties(context).getProperty("channelId");
        }
        return chanid;
    }

    public static String getGameId(Context context) {
        if(TextUtils.isEmpty(gameid)){
            gameid = getProperties(context).getProperty("gameId");
        }
        return gameid;
    }

    private static Properties getProperties(Context context) {
        InputStream is;
        Properties properties = null;
        try {
            is = context.getAssets().open("cha.chg");
            properties = new Properties();
            properties.load(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }


    public static final String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        String version = "";
        try {
            info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            version = info.versionName;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return version;
    }

    public static final int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        // -1 marks a version code that could not be read; getVersion uses an empty string the same
        // way.
        int versioncode = -1;

        try {
            info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            versioncode = info.versionCode;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return versioncode;
    }

    public static HashMap<String, String> getMetaData(Context ctx, String pkgName, ArrayList<String> keys) {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo pInfo = null;
        try {
            // Only requested keys present in the manifest meta-data are copied; Bundle.getString
            // gives null for a non-string value such as an integer, so such keys map to null. An
            // unknown package leaves the map empty.
            pInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = pInfo.applicationInfo.metaData;
            if (bundle != null) {
                int size = keys.size();
                for (int i = 0; i < size; i++) {
                    String key = keys.get(i);
                    if (bundle.containsKey(key)) {
                        String v = bundle.getString(key);
                        returnMap.put(key, v);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    public static List<BasicNameValuePair> getPackageInfo(Context mContext, List<BasicNameValuePair> params) {
        try {
            // Reads the asset as GBK text and appends key=value pairs to the caller's list, which
            // is also returned; blank lines, lines starting with # and lines without = are
            // skipped.
            InputStream is = mContext.getAssets().open("payment_res/apk_info.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gbk"));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    try {
                        if (!"".equals(line) && !line.startsWith("#") && line.contains("=")) {
                            // split drops trailing empty parts, so a line like key= yields one
                            // element and strs[1] throws, caught just for that line; for a=b=c
                            // only a and b are kept.
                            String[] strs = line.split("=");
                            params.add(new BasicNameValuePair(strs[0], strs[1]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void Alert(Activity act, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(act);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public static int getId(Context context, String name, String deftype) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package,
        // which getString and getDrawable answer with the default value.
        return context.getResources().getIdentifier(name, deftype,
                context.getPackageName());
    }

    public static String getString(Context context, String name, String defval)
    {
        int id = getId(context, name, "string");

        return id != 0 ? context.getResources().getString(id) : defval;
    }

    public static Drawable getDrawable(Context context, String name, Drawable defval)
    {
        int id = getId(context, name, "drawable");

        return id != 0 ? context.getResources().getDrawable(id) : defval;
    }

}
