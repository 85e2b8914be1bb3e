/*
 * A Service that builds a mix image from a JSON file and reports the saved path to the bound
 * client. onBind takes the client's callback Binder from the intent's "clientStub" Messenger.
 * startMix reads the file at the given path and runs makeBitmap off the main thread (an AsyncTask
 * on API 16+, a plain Thread below). sendFinishCallback then sends "finish" with the path. mixType
 * is shared state set before each run; makeBitmap reads it to choose normal rendering or long
 * rendering (type 2). onUnbind ends the whole process.
 */
package cn.garmevio.puzzleMix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.jsonParse.EffectParse;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;

public class MixService extends Service{

    private static final String TAG = MixService.class.getSimpleName();
    /**
     * Null until onBind finds a stub, and reset on unbind; sendFinishCallback sends nothing while
     * it is null.
     */
    private IMixiClient client;
    private IMixBinder binder;
    private int mixType = 0;
    private MyAsynTask asyncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads effect data into static MakeMixAndEffect state once per service creation, before
        // any mix can start.
        MakeMixAndEffect.setEffectItems(EffectParse.loadEffectItems(this));
        MakeMixAndEffect.effectInfoMap = EffectParse.loadEffectInfoMap(this);
        Log.d(TAG, "MixService is onCreate");
        binder = new IMixBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onActivityDestroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "MixService is onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private class IMixBinder extends IMixService.Stub {
        @Override
        public void startMix(int type, String jsonStr) throws RemoteException {
            // mixType is a field that makeBitmap reads on the worker thread; tasks run one at a
            // time and each sets its own type when it starts.
            if (Build.VERSION.SDK_INT >= 16) {
                // A task that has not finished is cancelled. A cancelled AsyncTask skips
                // onPostExecute, so it sends no finish callback.
                if (asyncTask != null) {
                    if (!asyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                        asyncTask.cancel(true);
                        asyncTask = null;
                    }
                }
                asyncTask = new MyAsynTask(MixService.this);
                asyncTask.taskType = type;
                // SERIAL_EXECUTOR runs tasks one after another, so only one mix uses mixType at a
                // time.
                asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, jsonStr);
            } else {
                // On this path the type is set and the file is read on the calling thread; only
                // rendering moves to a new thread, and earlier runs are not cancelled.
                mixType = type;
                Log.e(TAG, "走4.0");
                // 获取数据
                final String content = Mixhelper.readFile(jsonStr);
                // 开始拼图，保存文件，返回地址
                new Thread(){
                    @Override
                    public void run() {
                        final String result = makeBitmap(MixService.this, content);
                        // 主线程运行
                        // 通知远程服务，返回地址(path)
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posts to the main looper so the callback is sent on the main thread, as
                        // onPostExecute does on the AsyncTask path.
                        handler.post( new Runnable() {
                            @Override
                            public void run() {
                                sendFinishCallback(result);
                            }
                        });
                    }
                }.start();
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind once for matching intents and reuses the returned Binder, so a
        // later bind with the same intent does not replace client.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Unwraps the Messenger that Mixhelper put in the extras back into its raw Binder.
                Messenger stub = (Messenger)bundle.getParcelable("clientStub");
                if(stub != null) {
                    client = IMixiClient.Stub.asInterface(stub.getBinder());
                }
            }
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // Because the process exits right after, any mix still running dies with it and no finish
        // callback is sent.
        client = null;
        // 退出进程
        System.exit(0);
        return super.onUnbind(intent);
    }

    public int getMixType(){
        return mixType;
    }

    /**
     * 给客户端发送finish消息
     * @param jsonStr 拼图结果，为空表示失败
     */
    private void sendFinishCallback(String jsonStr){
        // A non-empty result reports Mixhelper.getBitmapPath(), not the string itself. A null or
        // empty result is sent as "", which the client treats as failure.
        Bundle parmBundle = new Bundle();
        if(!TextUtils.isEmpty(jsonStr)) {
            parmBundle.putString("path", Mixhelper.getBitmapPath());
        } else {
            parmBundle.putString("path", "");
        }
        try {
            if(client != null) {
                client.handleCommand("finish", parmBundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

   private class MyAsynTask extends AsyncTask<String, Integer, String>{
        private Context context;
        private int taskType;
        public MyAsynTask(Context context){
            this.context = context;
        }

       @Override
       protected String doInBackground(String... params) {
           // Set on the worker thread when the task starts, so each serial task renders with its
           // own type.
           mixType = taskType;
           return makeFromPath(params);
       }

       @Override
       protected void onPostExecute(String result) {
           finishTask(result);
       }

       protected void finishTask(String resString){
            sendFinishCallback(resString);
            context = null;
            super.onPostExecute(resString);
        }

        /**
         * The first parameter is the JSON file path sent by startMix.
         */
        protected String makeFromPath(String...jsonStr){
            // 获取数据
            final String content = Mixhelper.readFile(jsonStr[0]);
            return makeBitmap(context, content);
        }
    }

    private String makeBitmap(Context context, String content){
        Bitmap mixBmp = null;
        Log.e(TAG, content);
        // Type 2 is parsed as a long mix; every other value goes through the MixInfo path.
        if(mixType != 2) {
            MixInfo mixInfo = Mixhelper.parseMixInfo(content);
            if(mixInfo == null){
                Log.e(TAG, "longMixInfo == null 序列化拼图本地JSON出错");
                return null;
            }
            // Both callers in this file pass MixService.this, so the template always takes the
            // current mixType here.
            if(context instanceof MixService){
                mixInfo.getTemplate().setType(getMixType());
            }
            // 开始拼图
            CreateBitmapManager createBitmapManager = new CreateBitmapManager(context);


            int width = mixInfo.getSize();
            int singleheight = mixInfo.getSize();
            // Type 1 keeps the full width and scales the height. Other types fit the longer side
            // to size. Example: size 1000 and a rect 600 wide by 900 tall gives width 666 and
            // height 1000; for 900 by 600 it gives width 1000 and height 666.
            if(getMixType() == 1){
                singleheight = mixInfo.getSize() * mixInfo.getRect().height() / mixInfo.getRect().width();
            }else{
                if(mixInfo.getRect().width() < mixInfo.getRect().height()){
                    width = mixInfo.getSize() * mixInfo.getRect().width() / mixInfo.getRect().height();
                }else{
                    singleheight = mixInfo.getSize() * mixInfo.getRect().height() / mixInfo.getRect().width();
                }
            }
            mixBmp = createBitmapManager.createMixBitmap(mixInfo, width, singleheight);
        }else{
            LongMixInfo longMixInfo = Mixhelper.parseLongMixInfo(content);
            if(longMixInfo == null){
                Log.e(TAG, "longMixInfo == null 序列化长拼图本地JSON出错");
                return null;
            }
            if(longMixInfo.getMixInfos() == null){
                Log.e(TAG, "longMixInfo.getMixInfos() == null");
                return null;
            }
            // When the context is not the service, this branch falls through with no bitmap and
            // returns null.
            if(context instanceof MixService){
                int longWidth = longMixInfo.getSize();
                // Same aspect scaling as the type 1 case, passed on to CreateLongBitmapManager.
                int singleHeight = longMixInfo.getSize() * longMixInfo.getRect().height() / longMixInfo.getRect().width();
                CreateLongBitmapManager createLongBitmapManager = new CreateLongBitmapManager(context);
                String bitmapPath = createLongBitmapManager.createLongBitmap(longMixInfo, longWidth, singleHeight);
                return bitmapPath;
            }
        }

        // A recycled bitmap counts as failure and yields null; a live one is saved to the shared
        // bitmap path.
        if((mixBmp != null) && mixBmp.isRecycled()){
            mixBmp = null;
        }else if(mixBmp != null && !mixBmp.isRecycled()){
            String bmpPath = Mixhelper.saveBitmap(mixBmp);
            return bmpPath;
        }
        return null;
    }

}
