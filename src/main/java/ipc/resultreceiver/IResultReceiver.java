/*
 * Defines a one-method Binder interface that delivers an int result code and an optional Bundle
 * across processes. Stub is the receiving side and dispatches incoming transaction 1 to send.
 * Proxy is the sending side: it writes the same layout into a Parcel and transacts without waiting
 * for a reply. asInterface chooses between them, so callers use send the same way whether the
 * receiver lives in their process or in another.
 */
package ipc.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    void send(int resultCode, Bundle resultData);

    abstract class Stub extends Binder implements IResultReceiver {

        public Stub() {
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns null for a null binder and the local object itself when the binder was created
         * in this process under the same descriptor; in every other case it returns a Proxy that
         * forwards calls through transact.
         */
        public static IResultReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                if (iin != null && iin instanceof IResultReceiver) {
                    return (IResultReceiver) iin;
                } else {
                    Proxy proxy = new Proxy(obj);
                    return proxy;
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws if the parcel's interface token differs, so no field is read from a
                    // mismatched caller.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // A leading int flags whether a Bundle follows: 0 means null, and any other
                    // value means a parceled Bundle comes next.
                    if (0 != data.readInt()) {
                        resultData = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }

                    this.send(resultCode, resultData);
                    return true;
                // Answers this code by writing the interface descriptor into the reply.
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // One-way, in the wire layout onTransact reads.
            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The receiver's process is gone, so the result has nowhere to go.
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
