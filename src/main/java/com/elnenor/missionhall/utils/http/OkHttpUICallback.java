package com.elnenor.missionhall.utils.http;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * OkHttp的 UI 回调
 */
public class OkHttpUICallback {



    /**
     * 创建一个 ResultCallback 抽象类 ，凡是自定义泛型要调用的时候都要实现这个抽象类
     *
     * @param <T> 自定义的泛型类
     */
    public static abstract class ResultCallback<T> {
        public Type resultType;//解析结果的类型

        /**
         * Subclasses must fix a concrete type, e.g. new ResultCallback<Foo>() {}. resultType is
         * then Foo, which drives JSON parsing.
         */
        public ResultCallback() {
            //typetoken
            resultType = resolveTypeArgument(getClass());
        }

        /**
         * @param type
         * @return
         */
        private static Type resolveTypeArgument(Class<?> type) {
            //getGenericSuperclass 获取超类的泛型参数的实际类型
            Type superType = type.getGenericSuperclass();
            //子类未指定泛型参数时 superType 是 Class
            if (superType instanceof Class<?>) {
                // A raw subclass leaves no type to parse into, so construction fails here.
                throw new RuntimeException("Miss type parameter");
            } else {
               /* ParameterizedType  :参数化类型,即泛型
                getActualTypeArguments  :返回表示此类型实际类型参数的 Type 对象的数组。
                getActualTypeArguments()[0] 获得第一个泛型参数的类型
                */
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }

        /**
         * 请求成功回调
         *
         * @param o 返回类型
         */
        public abstract void onSuccess(T o);

        /**
         * 请求失败回调
         *
         * @param call
         * @param e
         */
        public abstract void onError(Call call, IOException e);


    }


    /**
     * onProgress runs on the handler's thread: ProgressRequestBody and ProgressResponseBody both
     * post it through their handler.
     */
    public interface ProgressCallback {

        /**
         * 进度回调
         *
         * @param currentBytes currentBytes
         * @param totalBytes   totalBytes
         * @param done         进度是否完成
         */
        void onProgress(long currentBytes, long totalBytes, boolean done);


        void onError(Call call, IOException e);

        /**
         * @param response 请求结果:Response<ResponseBody></>
         * @param path     请求结果保存到指定的路径   为空的时候不保存
         */
        void onSuccess(Call call, Response response, String path);

    }


}
