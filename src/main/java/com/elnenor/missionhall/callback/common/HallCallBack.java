/*
 * Holds one app-wide slot per callback type, through which other code can report login, phone
 * binding, data transfer, back navigation, sharing and wallet back presses. The slots are static
 * fields, so every caller sees the same listener whichever way it reaches them. Each setter
 * replaces the previous listener, and passing null clears it. getInstance lazily creates the
 * single instance, which carries no state of its own; the setters only give instance-style access
 * to the static fields.
 */
package com.elnenor.missionhall.callback.common;

import android.content.Context;

import com.elnenor.missionhall.model.missioninfo.normalbean.MissionHallShareValue;

public class HallCallBack {
    public static OnLoginListener loginListener;
    public static OnBindMobileListener bindMobileListener;
    public static OnDataTransmissionListener dataTransmissionListener;
    public static OnBackIsFinish backIsFinishListener;
    public static OnShareMissionHallListenter shareMissionHallListener;
    public static OnWalletActivityBackPressedListener walletBackPressedListener;
    //现金钱包。点击返回键
    private static HallCallBack instance;

    private HallCallBack() {

    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * create only one instance.
     */
    public static HallCallBack getInstance() {
        if (instance == null) {
            synchronized (HallCallBack.class) {
                if (instance == null) {
                    instance = new HallCallBack();
                }
            }
        }
        return instance;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }


    public void setOnBindMolileListener(OnBindMobileListener listener) {
        this.bindMobileListener = listener;
    }


    public void setOnDataTransmissionListener(OnDataTransmissionListener listener) {
        this.dataTransmissionListener = listener;
    }


    public void setOnBackIsFinish(OnBackIsFinish listener) {
        this.backIsFinishListener = listener;
    }

    public void setOnShareMissionHallListener(OnShareMissionHallListenter listener) {
        this.shareMissionHallListener = listener;
    }

    public void setOnWalletActivityBackPressedListener(OnWalletActivityBackPressedListener listener) {
        this.walletBackPressedListener = listener;
    }


    public interface OnLoginListener {
        void onLogin(String userId);

    }

    public interface OnBindMobileListener {
        void onBindMobile(String phoneNumber);

    }

    public interface OnDataTransmissionListener {
        void onReceiveTransmissionData();
    }

    public interface OnBackIsFinish {
        void onBackIsFinish(boolean fromAccount, int backCount);
    }

    public interface OnShareMissionHallListenter {
        void onShare(Context context, MissionHallShareValue value);

    }

    public interface OnWalletActivityBackPressedListener {
        void onBackPressed();
    }

}
