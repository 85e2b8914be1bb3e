/*
 * Defines the startMix call together with its Binder plumbing. Stub is the service-side Binder
 * that unpacks incoming transactions and calls the implementation. Proxy is the caller-side object
 * that packs arguments into a Parcel and transacts. Both ends must agree on the descriptor, on
 * transaction code 1, and on argument order (int, then String).
 */
package cn.garmevio.puzzleMix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 该方法运行在服务端进程，请使用后台线程的方式处理哟
 *
 * 1.实现接口
  public class MixServer extends IMixService.Stub {
    ...
    }
 2.并返回Binder对象
   onBind(Intent intent){
    return binder;
   }
 3.客户端连接:ServiceConnection()->回调onServiceConnected(ComponentName className, IBinder service)
   IMixService.Stub.asInterface(service)
   方法调用(同本地方法调用)
   调用结束
     getApplication().unbindService(ServiceConnection的对象);

 *
 */
public interface IMixService extends IInterface {
    /**
     * @param type 拼图类型
     * @param jsonStr JSON字符串
     */
    void startMix(int type, String jsonStr) throws RemoteException;

    abstract class Stub extends Binder implements IMixService {
        /**
         * Interface token written by Proxy and checked by enforceInterface. A mismatch makes the
         * transaction fail.
         */
        private static final String DESCRIPTION = "cn.garmevio.puzzleMix.service.IMixService";
        private static final int TRANSACTION_startMix = 1;
        public Stub(){
            attachInterface(this, DESCRIPTION);
        }
        /**
         * Returns the Stub itself when the Binder lives in this process, so calls are direct;
         * otherwise it wraps the Binder in a Proxy. A null Binder gives null.
         */
        public static IMixService asInterface(IBinder binder){
            if(binder != null){
                IInterface iin = binder.queryLocalInterface(DESCRIPTION);
                if(iin != null && iin instanceof IMixService){
                    return (IMixService)iin;
                }
                return new IMixService.Stub.Proxy(binder);
            }
            return null;
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the system's descriptor query.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                case TRANSACTION_startMix:{
                    // Reads the int, then the String, in the same order Proxy writes them.
                    data.enforceInterface(DESCRIPTION);
                    //调用实现方法
                    startMix(data.readInt(), data.readString());
                    // Lets Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        //这里实现了客户端接口后，生成代理
        private static class Proxy implements IMixService {
            private IBinder remote = null;
            Proxy(IBinder remote){
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startMix(int type, String jsonStr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTION);
                    data.writeInt(type);
                    data.writeString(jsonStr);
                    // Flags 0 makes this a blocking call: the caller waits until the service's
                    // onTransact returns. MixService's startMix hands the work to another thread,
                    // so it returns quickly.
                    remote.transact(TRANSACTION_startMix, data, reply, 0);
                    reply.readException();
                }finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
