/*
 * Static entry points for ad logging that pass the last given context to LogBiz: saving records
 * and uploading the stored queue at start and exit.
 */
package com.games.gp.sdks.ad.log;

import android.content.Context;

import com.games.gp.sdks.Logger;

public class LogApi {
	private static Context mContext = null;

	public static void initLog(Context ctx) {
		mContext = ctx;
		// 每次程序启动时尝试保存日志发到服务器
		LogBiz.getInstance(ctx).sendLogToSer();
	}

	public static void exitLog() {
		LogBiz.getInstance(mContext).sendLogToSer();
	}

	public static void sendLog(BaseLog log) {
		Logger.d(log.toString());
		LogBiz.getInstance(mContext).saveLog(log);
	}

}
