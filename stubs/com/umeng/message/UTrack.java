/*
 * Stand-in for the Umeng push SDK: message tracking, kept on this device (no Umeng server).
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends clicked and dismissed messages to two in-memory lists of one shared instance; the
 * context argument is ignored.
 */
public class UTrack {
    private static UTrack instance;
    private final List<UMessage> clicked = new ArrayList<>();
    private final List<UMessage> dismissed = new ArrayList<>();
    private boolean clearPrevMessage;

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clearPrevMessage) {
        this.clearPrevMessage = clearPrevMessage;
    }

    public void trackMsgClick(UMessage message) {
        clicked.add(message);
    }

    public void trackMsgDismissed(UMessage message) {
        dismissed.add(message);
    }

    public List<UMessage> getClicked() {
        return clicked;
    }

    public List<UMessage> getDismissed() {
        return dismissed;
    }
}
