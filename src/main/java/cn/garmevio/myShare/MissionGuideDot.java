/*
 * Keeps three boolean red-dot flags in the private "MissionGuideDot" preferences file. refreshDots
 * sets all three together when ReadRedCount reports the reminder visible for the current user id,
 * and each clear method turns one flag back off. The is...Set getters read the flags and return
 * false for keys never written. Clearing the third dot also reports the click through
 * TellHasClick.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.config.Configure;

import com.elnenor.missionhall.utils.gz_Iutil.ReadRedCount;
import com.elnenor.missionhall.utils.gz_Iutil.TellHasClick;

public class MissionGuideDot {
    private final String tag="MissionGuideDot";
    private Context context;
    private final String fristDotKey="frist_dot";
    private final String secondDotKey="second_dot";
    private final String thirdDotKey="third_dot";
    private final String startTimeKey="start_time";
    private final String endTimeKey="end_time";
    public MissionGuideDot(Context context){
        this.context=context;
    }
    public void clearFirstDot(){
        // The flag is written only when it is currently set, so clearing an already-clear dot
        // commits nothing.
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        boolean isDot=pfs.getBoolean(fristDotKey,false);
        if(isDot){
            SharedPreferences.Editor editor=pfs.edit();
            editor.putBoolean(fristDotKey,false);
            editor.commit();
        }
    }

    public void clearThirdDot(){
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        boolean isDot=pfs.getBoolean(thirdDotKey,false);
        if(isDot){
            SharedPreferences.Editor editor=pfs.edit();
            editor.putBoolean(thirdDotKey,false);
            editor.commit();
            // reportClick runs on the calling thread after the flag is already committed as false.
            // Any exception is printed and swallowed, so the dot stays cleared even if reporting
            // fails.
            try {
                new TellHasClick().reportClick(Configure.getPocoUid2(), "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the second dot, the one on the timeline's menu button.
     */
    public void clearGuideDot(){
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        if(pfs.getBoolean(secondDotKey,false)){
            pfs.edit().putBoolean(secondDotKey,false).commit();
        }
    }

    /**
     * The home page's dot, on its head button.
     */
    public boolean isFirstDotSet(){
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        return pfs.getBoolean(fristDotKey,false);
    }

    /**
     * The timeline's dot, on its menu button.
     */
    public boolean isSecondDotSet(){
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        return pfs.getBoolean(secondDotKey,false);
    }

    public boolean isThirdDotSet(){
        SharedPreferences pfs= context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
        return pfs.getBoolean(thirdDotKey,false);
    }

    public void refreshDots(){
        try {
            // ReadRedCount is queried on a new thread, and the method returns before the answer is
            // known. A false result leaves every flag unchanged, so a refresh only ever sets dots
            // and never clears them.
            new Thread(new Runnable() {
                @Override
                public void run(){
                    boolean isVisible= new ReadRedCount().isRemindVisible(Configure.getPocoUid2(), "1");
                    if(isVisible) {
                        SharedPreferences pfs = context.getSharedPreferences("MissionGuideDot", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=pfs.edit();
                        editor.putBoolean(fristDotKey,true);
                        editor.putBoolean(secondDotKey,true);
                        editor.putBoolean(thirdDotKey,true);
                        // commit blocks the background thread, not the caller. Getters called
                        // before it finishes still see the old values.
                        editor.commit();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
