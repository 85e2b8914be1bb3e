/*
 * Lets the service send commands back to the client: handleCommand takes a string and an optional
 * Bundle, and returns an optional Bundle. Stub decodes incoming transactions and Proxy encodes
 * outgoing ones. In both directions a Bundle is written as the int 1 followed by its contents, or
 * as 0 for null, so each side checks that flag before reading.
 */
package cn.garmevio.puzzleMix.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 这是提供给服务端方法调用的，请使用异步线程的方式处理回调
 */
public interface IMixiClient extends IInterface {

    Bundle handleCommand(String msg, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IMixiClient {
        /**
         * Only needs to match between this Stub and Proxy; it is unrelated to IMixService's
         * descriptor.
         */
        private static final String DESCRIPTION = "IClient";
        private static final int TRANSACTION_handleCommand = 1;
        public Stub(){
            attachInterface(this, DESCRIPTION);
        }
        /**
         * MixService calls this on the Binder taken out of the client's Messenger. In the same
         * process it gets the stub itself; otherwise it gets a Proxy.
         */
        public static IMixiClient asInterface(IBinder binder){
            if(binder != null){
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTION);
                if(iInterface != null && iInterface instanceof IMixiClient){
                    return (IMixiClient)iInterface;
                }
                return new Proxy(binder);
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
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTION);
                    return true;
                }
                case TRANSACTION_handleCommand:{
                    data.enforceInterface(DESCRIPTION);
                    Bundle bundle;
                    String msg;
                    msg = data.readString();
                    // A nonzero flag means a Bundle follows; 0 means the caller passed null.
                    if(0 != data.readInt()){
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }else{
                        bundle = null;
                    }
                    // The implementation's null result is encoded as flag 0 so that Proxy returns
                    // null.
                    Bundle res = handleCommand(msg, bundle);
                    reply.writeNoException();
                    if(res != null){
                        reply.writeInt(1);
                        // Marks the Bundle as a return value for the Parcelable write.
                        res.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMixiClient {

            private IBinder remote;
            Proxy(IBinder remote){
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public Bundle handleCommand(String msg, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTION);
                    _data.writeString(msg);
                    // Writes the null flag that onTransact reads before deciding whether to create
                    // a Bundle.
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks the sending thread until the client's handleCommand returns its
                    // Bundle.
                    remote.transact(TRANSACTION_handleCommand, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
