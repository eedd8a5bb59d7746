/*
 * Listener for Agora RTC engine events: join and leave results, errors, call statistics, audio
 * route changes, and remote users joining, going offline, muting video or having their first video
 * frame decoded.
 */
package com.valsato.help.impl;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RemoteListener {
    void onUserMuteVideo(int uid, boolean muted);

    void onJoined(boolean success);

    void onError(int err);

    void onRtcStats(final IRtcEngineEventHandler.RtcStats stats);

    void onAudioRouteChanged(int routing);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLeaveChannel(final IRtcEngineEventHandler.RtcStats stats);
}
