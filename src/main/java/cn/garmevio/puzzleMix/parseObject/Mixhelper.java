/*
 * Connects callers to MixService over Binder and carries the result back, and also reads, parses
 * and writes the JSON and bitmap files the mix uses. bindMixService lazily builds a death
 * recipient, a service connection and a client stub, and keeps them in static fields so later
 * binds reuse them. Once connected, the connection calls startMix with the type and path. The
 * service answers through the stub with a "finish" command whose bundle holds the output path. The
 * callback sits on the single instance and can be swapped with setCallback; unbindMixService drops
 * the static listeners so the next bind builds fresh ones.
 */
package cn.garmevio.puzzleMix.parseObject;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.garmevio.config.Constant;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.puzzleMix.service.IMixService;
import cn.garmevio.puzzleMix.service.IMixiClient;
import cn.garmevio.puzzleMix.service.MixService;
import cn.garmevio.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 用getInstance()获取单例的好处是
 * 当中间页销毁后，只需设置setCallback(callback); 即可保持与从service传来的信息交互。
 */
public class Mixhelper {

    public static String TAG = Mixhelper.class.getSimpleName();
    /**
     * Fixed location under external storage; saveLongMixInfo always writes here, so each call
     * overwrites the previous file.
     */
    private  static final String longJsonPath = Environment.getExternalStorageDirectory() + File.separator + Constant.puzzleTempJsonPath;
    /**
     * Single shared output file: saveBitmap, CreateLongBitmapManager and MixService's finish
     * message all use this path, so every new mix replaces the last result.
     */
    private  static final String bitmapPath = Environment.getExternalStorageDirectory() + File.separator + Constant.bmpTempPath;
    private static Mixhelper instance = null;
    /**
     * Created on first bindMixService and set to null by unbindMixService; shared by every bind in
     * between.
     */
    private static ServiceConnection serviceConnection = null;
    private static IMixiClient.Stub clientStub = null;
    private static IBinder.DeathRecipient deathRecipient = null;

    /**
     * The listeners built in bindMixService read this field each time they fire, so setCallback
     * redirects later events, and null silences them.
     */
    private Call callback = null;

    private Mixhelper(){
    }

    public static Mixhelper getInstance(){
        if(instance == null){
            synchronized (Mixhelper.class){
                instance = new Mixhelper();
            }
        }
        return instance;
    }

    public void setCallback(Call callback){
        this.callback = callback;
    }

    /**
     * onFinished gets the "path" string from the service's finish bundle, which MixService sets to
     * an empty string when the mix failed. onDisconnected covers binder death, a RemoteException
     * while starting, and the service disconnecting.
     */
    public interface Call{
        // 拼图完成
        void onFinished(String path);

        // 断开链接，拼图失败
        void onDisconnected();
    }

    /**
     * 开始调用后台拼图
     */
    public void bindMixService(final Context context, final int mixType, final String path){
        // Reports remote process death through the current callback; it is linked in
        // onServiceConnected.
        if(deathRecipient == null) {
            deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    if (callback != null) callback.onDisconnected();
                }
            };
        }

        // The connection captures mixType and path from the call that created it. A second
        // bindMixService before unbindMixService reuses it, and with it the first call's values.
        if(serviceConnection == null){
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    try {
                        Log.d(TAG, "onServiceConnected");
                        // Linking before startMix means a crash during the mix still reaches
                        // binderDied and onDisconnected.
                        service.linkToDeath(deathRecipient, 0);
                        // path is sent as the service's jsonStr argument, and the service reads it
                        // as a file path through readFile.
                        IMixService.Stub.asInterface(service).startMix(mixType, path);
                    } catch (RemoteException e) {
                        // A failure of either linkToDeath or startMix is reported to the caller as
                        // a disconnect.
                        if (callback != null) callback.onDisconnected();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected");
                    Log.e(TAG, "远程服务挂掉了~");
                    if (callback != null) callback.onDisconnected();
                }
            };
        }



        // The extras carry the client stub so that MixService.onBind can find it under
        // "clientStub".
        Intent intent = new Intent(context, MixService.class);
        Bundle bundle = new Bundle();
        if(clientStub == null){
            clientStub = new IMixiClient.Stub() {
                @Override
                public Bundle handleCommand(String command, Bundle data) throws RemoteException {
                    // msg:"finish" data:bundle data.getString("path")
                    if("finish".equals(command)){
                        // Only "finish" with a non-null bundle reaches the callback. Other
                        // commands are ignored, and every call returns an empty Bundle.
                        if(data != null && callback != null){
                            callback.onFinished(data.getString("path"));
                        }
                    }
                    return new Bundle();
                }
            };
        }
        // The Binder is wrapped in a Messenger so it can travel as a Parcelable. onBind unwraps it
        // with getBinder and IMixiClient.Stub.asInterface.
        bundle.putParcelable("clientStub", new Messenger(clientStub));
        intent.putExtras(bundle);
        // BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected fires
        // later, not during this call.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 取消调用后台拼图
     */
    public static void unbindMixService(Context context){
        // Unbinds only if a connection exists. Clearing all three fields makes the next bind
        // capture its own mixType and path.
        if(serviceConnection != null){
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        clientStub = null;
        deathRecipient = null;
    }

    /**
     * Returns null when the file is missing or reading throws before toString. Lines are joined
     * with their line breaks removed, and the reader uses the platform default charset.
     */
    public static String readFile(String path){
        String str = null;
        File file = new File(path);
        if(file.exists()){
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                inputStreamReader = new InputStreamReader(new FileInputStream(file));
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuilder sb = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null){
                    sb.append(line);
                }
                str = sb.toString();
                bufferedReader.close();
                inputStreamReader.close();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(bufferedReader != null){
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStreamReader != null){
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return str;
    }

    /**
     * This returns bitmapPath, or null when writeBitmap returns -1. JPEG-style quality is 95.
     */
    public static String saveBitmap(Bitmap bitmap){
        int result = ImageUtils2Java.writeBitmap(bitmap, 95, bitmapPath);
        if(result == -1){
            return null;
        }
        return bitmapPath;
    }

    /**
     * Serializes with Gson and returns the fixed path; the outcome of FileUtils.writeStringToFile
     * is not checked here.
     */
    public static String saveLongMixInfo(LongMixInfo info){
        Gson gson = new Gson();
        String str = gson.toJson(info);
        FileUtils.writeStringToFile(str, longJsonPath);
        return longJsonPath;
    }

    /**
     * Both branches use Gson. Below API 16 the string is wrapped in a JsonReader explicitly set
     * lenient. Empty input yields null, which makeBitmap checks for; malformed JSON throws Gson's
     * syntax exception.
     */
    public static MixInfo parseMixInfo(String str){
        MixInfo mixInfo = null;
        if (Build.VERSION.SDK_INT >= 16) {
            mixInfo = new Gson().fromJson(str, MixInfo.class);
        } else {
            JsonReader jsonReader = new JsonReader(new StringReader(str));
            jsonReader.setLenient(true);
            mixInfo = new Gson().fromJson(jsonReader, MixInfo.class);
        }
        return mixInfo;
    }

    /**
     * Same two-path parsing as parseMixInfo, producing a LongMixInfo.
     */
    public static LongMixInfo parseLongMixInfo(String str){
        LongMixInfo mixInfo = null;
        if (Build.VERSION.SDK_INT >= 16) {
            mixInfo = new Gson().fromJson(str, LongMixInfo.class);
        } else {
            JsonReader jsonReader = new JsonReader(new StringReader(str));
            jsonReader.setLenient(true);
            mixInfo = new Gson().fromJson(jsonReader, LongMixInfo.class);
        }
        return mixInfo;
    }

    public static String getBitmapPath(){
        return bitmapPath;
    }

    /**
     * Reaches the Builder's private build, which is allowed because Builder is nested in this
     * class.
     */
    public static MixInfo build(Builder builder){
       return builder.build();
    }

    /**
     * signature, texts, shapes and labels have no setters here, so build always passes
     * null for them.
     */
    public static class Builder{
        private int width;
        private Rect bounds;
        /**
         * Passed to MixInfo.setStandSize in build.
         */
        private int startY;
        private MixTemplate template;
        /**
         * Passed to MixInfo.setBmpSizes in build.
         */
        private ArrayList<Point> points;
        private MixPolygonImageInfo[] imageInfos;                 // 图片信息
        private MixHeaderInfo header;

        private MixPolygonVariableFgData[] variableFgData;
        private ArrayList<MixTextInfo> textInfos;
        private MixPolygonWaterInfo[] waterInfos;
        private MixQRCodeInfo[] qrCodeInfos;
        private MixCardInfo[] cardInfos;
        private MixSignatureInfo signature;              // 签名

        private ArrayList<MixTextInfo> texts;             // 输入文字
        private ArrayList<MixShapeEx> shapes;
        private ArrayList<MixLabel> labels;

        /**
         * Copies each field onto a new MixInfo, several under other names: width goes to setSize,
         * bounds to setRect, startY to setStandSize, points to setBmpSizes and header to
         * setMixHeaderInfo. Fields never set pass 0 or null.
         */
        private MixInfo build(){
            MixInfo info = new MixInfo();
            info.setSize(width);
            info.setRect(bounds);
            info.setStandSize(startY);
            info.setTemplate(template);
            info.setBmpSizes(points);
            info.setPolygonImageInfos(imageInfos);
            info.setMixHeaderInfo(header);

            info.setPolygonVarFgInfos(variableFgData);
            info.setTextInfos(textInfos);
            info.setPolygonWaterInfos(waterInfos);
            info.setPolygonQrcodeInfos(qrCodeInfos);
            info.setPolygonCardInfos(cardInfos);
            info.setSignatureInfo(signature);
            info.setDrawAddTextInfo(texts);
            info.setDrawAddShapeInfo(shapes);
            info.setLabels(labels);
           return info;
        }

        /**
         * Each setter stores the value and returns this, so calls can be chained.
         */
        public Builder setWidth(int width){
            this.width = width;
            return this;
        }

        public Builder setBounds(Rect bounds){
            this.bounds = bounds;
            return this;
        }

        public Builder setStartY(int startY){
            this.startY = startY;
            return this;
        }

        public Builder setTemplate(MixTemplate template){
            this.template = template;
            return this;
        }

        public Builder setPoints(ArrayList<Point> points){
            this.points = points;
            return this;
        }

        public Builder setImageInfos(MixPolygonImageInfo[] infos){
            this.imageInfos = infos;
            return this;
        }

        public Builder setVariableFgData(MixPolygonVariableFgData[] data){
            this.variableFgData = data;
            return this;
        }

        public Builder setTextInfos(ArrayList<MixTextInfo> texts){
            this.textInfos = texts;
            return this;
        }

        public Builder setWaterInfos(MixPolygonWaterInfo[] infos){
            this.waterInfos = infos;
            return this;
        }

        public Builder setQrCodeInfos(MixQRCodeInfo[] infos){
            this.qrCodeInfos = infos;
            return this;
        }

        public Builder setCardInfos(MixCardInfo[] infos){
            this.cardInfos = infos;
            return this;
        }

        public Builder setHeader(MixHeaderInfo header){
            this.header = header;
            return this;
        }

    }

}
