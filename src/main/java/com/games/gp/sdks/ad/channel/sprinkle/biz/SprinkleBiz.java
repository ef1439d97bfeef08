/*
 * Fetches promotional ads from a server on a background thread, keeps full-screen and banner lists
 * of ads whose apps are not installed, and lets each image be shown at most once per day. init
 * stores the context and listener and starts the fetch. getSprinkleAdList parses the response,
 * saves already-installed packages to preferences so the next request can send them, downloads
 * images and reports through the listener. showAd launches SprinkleAdActivity for the first
 * eligible full-screen ad, and showBanner returns the first eligible banner. When nothing is
 * eligible, both reset the per-ad flags and today's records, then retry if a cached image exists.
 */
package com.games.gp.sdks.ad.channel.sprinkle.biz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.net.SprinkleNet;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.channel.sprinkle.util.FileUtil;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SprinkleBiz {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	public static SprinkleBiz instance = null;
	private SprinkleListener listener = null;
	/**
	 * Replaced whole on each fetch that returns a non-empty array; stays null until then.
	 */
	private ArrayList<SprinkleAd> fullSprinkleAdList = null;
	private ArrayList<SprinkleAd> bannerSprinkleAdList = null;
	/**
	 * Set only by init; the daily-record methods and the image checks use it, so init must run
	 * before them.
	 */
	private Context mContext = null;

	private SprinkleBiz()
	{

	}

	public ArrayList<SprinkleAd> getFullSprinkleAdList() {
		return fullSprinkleAdList;
	}

	public ArrayList<SprinkleAd> getBannerSprinkleAdList() {
		return bannerSprinkleAdList;
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SprinkleBiz getInstance()
	{
		if(instance == null)
		{
			instance = new SprinkleBiz();
		}
		return instance;
	}

	/**
	 * If no ad passes the checks, refreshAd clears today's records and calls back in. For example,
	 * if two cached ads were both shown today, the first pass fails, refreshAd removes both
	 * records, and the second pass shows the first ad.
	 */
	public void showAd(Context context)
	{
		if(!showSprinkleAdList(context,fullSprinkleAdList))
		{
			if(refreshAd(context))
			{
				showAd(context);
			}
			else
			{
				if(listener != null)
				{
					listener.noData();
				}
			}

		}
	}


	/**
	 * The key has the form is_today_show_<yyyy-MM-dd>_<imageName>. SimpleDateFormat uses the
	 * device's default time zone, so the day changes at local midnight.
	 */
	public boolean isTodayShow(String imageName)
	{
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		return spf.getBoolean("is_today_show_"+date+"_"+imageName,false);
	}

	/**
	 * commit writes synchronously, so the record exists before the caller goes on.
	 */
	public void addTodayShow(String imageName)
	{
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("is_today_show_"+date+"_"+imageName,true);
		edit.commit();
	}

	/**
	 * Only today's key is removed; keys from earlier dates stay in the file.
	 */
	public void  removeTodayShow(String imageName)
	{
		SharedPreferences spf = mContext.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		SharedPreferences.Editor edit = spf.edit();
		edit.remove("is_today_show_"+date+"_"+imageName);
		edit.commit();
	}

	/**
	 * Marks installed apps' ads with isShow 1 so they are skipped, and sets the others to 0 and
	 * clears their daily record. Returns true only if at least one uninstalled ad has a cached
	 * image; a null list gives false.
	 */
	private boolean refreshAd(Context context)
	{
		boolean isHasAd =false;
		if(fullSprinkleAdList!=null&&fullSprinkleAdList.size()>=0)
		{
			for(SprinkleAd sprinkleAd:fullSprinkleAdList)
			{
				if(Utils.getPackage(context,sprinkleAd.getPackageName()))
				{
					sprinkleAd.setIsShow(1);
				}
				else
				{
					String imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());
					removeTodayShow(imageName);//重新拉取时 移除一天显示一张图片需求；上面已经判断过 没有显示过
					isHasAd = isHasAd || ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl());
					sprinkleAd.setIsShow(0);
				}
			}
		}
		return isHasAd;
	}

	/**
	 * Picks the first ad whose app is not installed, whose isShow is 0, whose image is cached and
	 * which has not been shown today. Unlike showBanner it leaves isShow at 0, so only the daily
	 * record stops a repeat. The activity is started from mContext, not from the context argument.
	 */
	private boolean showSprinkleAdList(Context context,ArrayList<SprinkleAd> sprinkleAdList)
	{
		if(sprinkleAdList!=null&&sprinkleAdList.size()>=0)
		{
			for(SprinkleAd sprinkleAd:sprinkleAdList)
			{
				if(!Utils.getPackage(context, sprinkleAd.getPackageName())) {
					if (sprinkleAd.getIsShow() == 0) {

						if (ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl())) {
							String imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());
							if (!isTodayShow(imageName)) {
								addTodayShow(imageName);
								if (listener != null) {
									listener.onShow("full", imageName);
								}
								// The ad and the listener travel through static fields rather than
								// the Intent, so both are set before startActivity.
								SprinkleAdActivity.sprinkleAd = sprinkleAd;
								SprinkleAdActivity.listener=listener;
								mContext.startActivity(new Intent(mContext, SprinkleAdActivity.class));
								return true;
							}
						}
					}
				}

			}
		}
		return false;
	}
	
	/**
	 * Returns the chosen ad for the caller to display and sets its isShow to 1, so later calls
	 * skip it even after the daily record is cleared. Returns null if the list is null, or calls
	 * noData and returns null when no uninstalled ad has a cached image.
	 */
	public SprinkleAd showBanner(Context context)
	{
		if(bannerSprinkleAdList!=null&&bannerSprinkleAdList.size()>=0)
		{
			for(SprinkleAd sprinkleAd:bannerSprinkleAdList)
			{
				if(!Utils.getPackage(context, sprinkleAd.getPackageName()))
				{
					if(sprinkleAd.getIsShow()==0)
					{
							if(ImageDownloader.getInstance(context).hasPic(sprinkleAd.getImgUrl()))
							{
								String imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());

								if(!isTodayShow(imageName))
								{
									addTodayShow(imageName);
									sprinkleAd.setIsShow(1);
									if(listener!=null)
									{
										listener.onShow("banner", imageName);
									}
									return sprinkleAd;
								}
								
							}
					}
				}
			}

			// Same reset as refreshAd, but for the banner list, with the context argument passed
			// to the image downloader.
			boolean isHasAd =false;
			for(SprinkleAd sprinkleAd:bannerSprinkleAdList)
			{
				if(Utils.getPackage(context,sprinkleAd.getPackageName()))
				{
					sprinkleAd.setIsShow(1);
				}
				else
				{
					String imageName = FileUtil.getFileNameFromDownloadUrl(sprinkleAd.getImgUrl());
					removeTodayShow(imageName);//重新拉取时 移除一天显示一张图片需求；上面已经判断过 没有显示过
					isHasAd = isHasAd || ImageDownloader.getInstance(context).hasPic(sprinkleAd.getImgUrl());
					sprinkleAd.setIsShow(0);
				}
			}
			// Today's records were just cleared, so the retry can pick an uninstalled ad whose
			// image is cached.
			if(isHasAd)
			{
				return showBanner(context);
			}
			else
			{
				if(listener != null)
				{
					listener.noData();
				}
			}

		}
		return null;
	}

	/**
	 * Returns the comma-separated list that addPackage builds, or an empty string if nothing has
	 * been saved.
	 */
	public String getPackageList(Context context)
	{
		return context.getSharedPreferences("package_list_file",Context.MODE_PRIVATE).getString("package_list_key","");
	}

	/**
	 * Splitting on commas matches whole names only, so "a" does not match an existing "a.b".
	 * Adding "c.d" to "a.b" gives "a.b,c.d", while adding "a.b" again stores the list unchanged.
	 */
	public void addPackage(Context context,String packageName)
	{
		SharedPreferences spf = context.getSharedPreferences("package_list_file",Context.MODE_PRIVATE);
		String packageList = spf.getString("package_list_key","");
		if("".equals(packageList))
		{
			packageList = packageName;
		}
		else if(!Arrays.asList(packageList.split(",")).contains(packageName))
		{
			packageList  = packageList+","+packageName;
		}
		SharedPreferences.Editor edit = spf.edit();
		edit.putString("package_list_key",packageList);
		edit.commit();
	}

	/**
	 * Because the fetch runs on a new thread, every listener callback raised by getSprinkleAdList
	 * arrives on that thread.
	 */
	public void init(final Context context, SprinkleListener listener)
	{
		mContext = context;
		this.listener = listener;
		new Thread(){
			@Override
			public void run() {
				// Orientation and the saved package list are read when the thread runs and are
				// sent as request parameters.
				getSprinkleAdList(mContext,isLandScape(mContext),getPackageList(mContext));
			}
		}.start();
	}

	public static boolean isLandScape(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * getPackageInfo throws when the package is absent; the exception is caught and the method
	 * returns false.
	 */
	public static boolean isInstall(Context context,String packageName) {  
	    try {  
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
			if(packInfo!=null)
			{  
				return true;  
			}  
		} catch (Exception e) {
			e.printStackTrace();  
		}  
	    return false;  
	}  		
	
	/**
	 * Downloads each missing image, then checks the cache again. Returns true if at least one ad
	 * ends up with a cached image, and false for a null or empty list.
	 */
	public boolean downloadImg(ArrayList<SprinkleAd> sprinkleAdList)
	{
		boolean isDownloadSuccess = false;
		if(sprinkleAdList!=null&&sprinkleAdList.size()>0)
		{
			for(SprinkleAd sprinkleAd:sprinkleAdList)
			{
				if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl()))
				{
					isDownloadSuccess = true;
				}
				else
				{
					ImageDownloader.getInstance(mContext).getPic(sprinkleAd.getImgUrl());
					if(ImageDownloader.getInstance(mContext).hasPic(sprinkleAd.getImgUrl()))
					{
						isDownloadSuccess = true;
					}
				}
			}	
		}		
		return isDownloadSuccess;
	}
	
	/**
	 * A status other than 1, or a status of 1 without data, triggers onLoadDataError, while a
	 * response with no status reports nothing. If the request fails, SprinkleNet returns null,
	 * json.toString() throws, and the outer catch calls onLoadDataError.
	 */
	public void getSprinkleAdList(Context context,boolean isLandScape,String packageList)
	{
		try {
			JSONObject json = SprinkleNet.getInstance(context).getSprinkleData(isLandScape,packageList);
			Logger.i(json.toString());
			if(json.has("status"))
			{
				if(json.getInt("status")==1&&json.has("data"))
				{
					JSONObject dataJson = json.getJSONObject("data");
					if(dataJson.has("full_screen"))
					{
						JSONArray array = dataJson.getJSONArray("full_screen");
						if(array!=null&&array.length()>0)
						{
							// Filled apart and handed over whole, as showAd reads the list on the UI thread.
							ArrayList<SprinkleAd> fullList = new ArrayList<SprinkleAd>();
							// This try wraps the whole loop, so a bad element ends parsing but
							// keeps the ads already added; the banner loop catches each element on
							// its own and skips only the bad one.
							try {
								for(int i=0;i<array.length();i++)
								{
									SprinkleAd sprinkleAd = new SprinkleAd(array.getJSONObject(i));
									// Installed apps are saved so the next request can send them,
									// and their ads are left out of the list.
									if(isInstall(mContext,sprinkleAd.getPackageName()))
									{
										addPackage(mContext, sprinkleAd.getPackageName());
									}
									else
									{
										fullList.add(sprinkleAd);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fullSprinkleAdList = fullList;

							// onSuccess fires only when at least one image is cached; otherwise
							// this list gets no callback.
							boolean isSuccess = downloadImg(fullSprinkleAdList);
							if(listener != null&&isSuccess)
							{
								listener.onSuccess("full");
							}
						}
					}
					if(dataJson.has("banner_image"))
					{
						JSONArray array = dataJson.getJSONArray("banner_image");
						if(array!=null&&array.length()>0)
						{
							ArrayList<SprinkleAd> bannerList = new ArrayList<SprinkleAd>();
							for(int i=0;i<array.length();i++)
							{
								try {
									SprinkleAd sprinkleAd = new SprinkleAd(array.getJSONObject(i));
									if(isInstall(mContext, sprinkleAd.getPackageName()))
									{
										addPackage(mContext,sprinkleAd.getPackageName());
									}
									else
									{
										bannerList.add(sprinkleAd);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The list is built apart and assigned in a single step, as for the
							// full-screen list.
							bannerSprinkleAdList = bannerList;
							
							boolean isSuccess = downloadImg(bannerSprinkleAdList);
							if(listener != null&&isSuccess)
							{
								listener.onSuccess("banner");
							}							
						}
					}
				}
				else
				{
					if(listener != null)
					{
						listener.onLoadDataError();
					}					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null)
			{
				listener.onLoadDataError();
			}
		}
	}
}
