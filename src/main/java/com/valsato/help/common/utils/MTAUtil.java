/*
 * Reports app events to Tencent MTA through StatService as custom key-value events. Each event
 * method builds a fresh Properties with an action label, a user group "gid" and an "act_index",
 * then sends it under a fixed event ID using the Context given at construction. onResume and
 * onPause forward page tracking for the hosting Activity, using that same Context.
 */
package com.valsato.help.common.utils;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class MTAUtil {

    /**
     * Every StatService call, whether an event or page tracking, goes through this one Context.
     */
    private Context mContext;

    public MTAUtil(Context context) {
        mContext=context;
    }

    /**
     * 应用启动
     */
    public void onAppOpen() {
        // trackCustomKVEvent takes this ID as the event key and the Properties below as its
        // key-value pairs, so a changed ID is recorded as a different event.
        String eventID = "ValsaTo_App_Open";
        Properties properties=new Properties();
        properties.setProperty("action","应用启动");
        properties.setProperty("gid","所有用户");
        // act_index numbers the events 0 to 11 in the order the methods appear, from app open to
        // volunteer share. gid sorts them into all users, visually impaired users and volunteers.
        properties.setProperty("act_index","0");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * Login is act_index 1, placed between app open and register, and is counted for all users.
     */
    public void onLogin(){
        String eventID = "ValsaTo_Login";
        Properties properties=new Properties();
        properties.setProperty("action","用户登录");
        properties.setProperty("gid","所有用户");
        properties.setProperty("act_index","1");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }
    /**
     * 用户注册
     */
    public void onRegister() {
        String eventID = "ValsaTo_Register";
        Properties properties=new Properties();
        properties.setProperty("action","用户注册");
        properties.setProperty("gid","所有用户");
        properties.setProperty("act_index","2");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 进入视障者首页
     */
    public void onBlindOpen() {
        String eventID = "ValsaTo_Blind_HomePage";
        Properties properties=new Properties();
        properties.setProperty("action","视障者进入首页");
        properties.setProperty("gid","视障者");
        properties.setProperty("act_index","3");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 进入志愿者首页
     */
    public void onVolunteerOpen() {
        String eventID = "ValsaTo_Volunteer_HomePage";
        Properties properties=new Properties();
        properties.setProperty("action","志愿者进入首页");
        properties.setProperty("gid","志愿者");
        properties.setProperty("act_index","4");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 成功呼叫
     */
    public void onBlindRequest() {
        String eventID = "ValsaTo_Blind_Request";
        Properties properties=new Properties();
        properties.setProperty("action","视障者寻求帮助");
        properties.setProperty("gid","视障者");
        properties.setProperty("act_index","5");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 成功取消呼叫
     */
    public void onBlindRequestCancel() {
        String eventID = "ValsaTo_Blind_Request_Cancel";
        Properties properties=new Properties();
        properties.setProperty("action","视障者取消请求");
        properties.setProperty("gid","视障者");
        properties.setProperty("act_index","6");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 志愿者接单成功
     */
    public void onVolunteerAccept() {
        String eventID = "ValsaTo_Volunteer_Accept";
        Properties properties=new Properties();
        properties.setProperty("action","志愿者接收请求");
        properties.setProperty("gid","志愿者");
        properties.setProperty("act_index","7");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 接单之后接通视障者端通话
     */
    public void onBlindConnect() {
        String eventID = "ValsaTo_Blind_Connect";
        Properties properties=new Properties();
        properties.setProperty("action","视障者端通话成功");
        properties.setProperty("gid","视障者");
        properties.setProperty("act_index","8");

        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 接单之后接通志愿者端通话
     */
    public void onVolunteerConnect() {
        String eventID = "ValsaTo_Volunteer_Connect";
        Properties properties =new Properties();
        properties.setProperty("action","志愿者端通话成功");
        properties.setProperty("gid","志愿者");
        properties.setProperty("act_index","9");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 视障者分享数统计
     */
    public void onBlindShared() {
        String eventID = "ValsaTo_Blind_Shared";
        Properties properties =new Properties();
        properties.setProperty("action","视障者分享成功");
        properties.setProperty("gid","视障者");
        properties.setProperty("act_index","10");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 志愿者分享数统计
     */
    public void onVolunteerShared() {
        String eventID = "ValsaTo_Volunteer_Shared";
        Properties properties =new Properties();
        properties.setProperty("action","志愿者分享成功");
        properties.setProperty("gid","志愿者");
        properties.setProperty("act_index","11");
        StatService.trackCustomKVEvent(mContext,eventID,properties);
    }

    /**
     * 页面跟踪:Activity onResume
     */
    public void onResume() {
        StatService.onResume(mContext);
    }

    /**
     * 页面跟踪:Activity onPause
     */
    public void onPause() {
        StatService.onPause(mContext);
    }
}
