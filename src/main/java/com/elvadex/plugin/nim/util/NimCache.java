/*
 * Holds process-wide static state for the plugin: the application context, the logged-in account,
 * the login time, the current chat session id and type, and the current page name. The values
 * persist until overwritten and have no synchronization, so readers see whatever the most recent
 * setter stored. Nothing here is cleared automatically.
 */
package com.elvadex.plugin.nim.util;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

 /** 
* 使用缓存保存上下文信息 
*/ 
public class NimCache { 
	private static Context context; //上下文 
	private static String account; //当前登录的用户 
	/**
	 * Stays 0 until setLoginTime is called.
	 */
	private static long loginTime = 0;
	private static String  curSessionId = null ;     //当前会话ID
    private static SessionTypeEnum curSessionType = null ; //当前会话类型
    private static String curPage;
    
    public static String getCurPage() {
        return curPage;
    }

    public static void setCurPage(String page) {
        curPage = page;
    }
    
    public static String getCurSessionId() {
        return curSessionId;
    }
    
    
    public static void setCurSessionId(String sessionId) {
        curSessionId = sessionId;
    }

    public static SessionTypeEnum getCurSessionType() {
        return curSessionType;
    }

    public static  void setCurSessionType(SessionTypeEnum sessionType) {
        curSessionType = sessionType;
    }

    public static String getAccount() { 
        return account; 
    } 

    public static void setAccount(String account) { 
        NimCache.account = account; 
    } 

    public static Context getContext() { 
        return context; 
    } 

    public static void setContext(Context context) { 
        // Only the application context is kept, so a passed Activity is not held by this static
        // field. A null argument throws NullPointerException.
        NimCache.context = context.getApplicationContext(); 
    } 

    public static long getLoginTime() {
        return loginTime;
    }

    public static void setLoginTime(long time) {
        NimCache.loginTime = time;
    }

}
