/*
 * Defines a Binder interface with one version call and eight calls that each send a Map and get
 * back a String, plus the Stub and Proxy pair that carries these calls between processes. A client
 * turns an IBinder into this interface with Stub.asInterface, which returns the local object when
 * the binder lives in the same process and a Proxy otherwise. The Proxy writes the descriptor
 * token and the map into a Parcel and transacts with a fixed code from 1 to 9. On the service
 * side, Stub.onTransact checks the token, reads the map back, calls the matching abstract method
 * and writes the String reply. Both sides must use the same code for each method and the same
 * descriptor string.
 */
package com.c.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every query method takes a raw Map and returns a String; across processes the map is flattened
 * with Parcel.writeMap, so its keys and values must be types that Parcel can write.
 */
public interface RemoteMapService extends IInterface {
    public String getVersion() throws RemoteException;

    public String queryAppInfo(Map map) throws RemoteException;

    public String queryAccount(Map map) throws RemoteException;

    public String queryStatus(Map map) throws RemoteException;

    public String queryConfig(Map map) throws RemoteException;

    public String queryPayment(Map map) throws RemoteException;

    public String queryOrder(Map map) throws RemoteException;

    public String queryUser(Map map) throws RemoteException;

    public String queryToken(Map map) throws RemoteException;

    /**
     * Stub is abstract: a service extends it and supplies the nine methods, and the Binder runtime
     * delivers incoming calls to onTransact.
     */
    public abstract static class Stub extends Binder implements RemoteMapService {

        /**
         * Proxy is the client-side half: it holds the remote binder and turns each method call
         * into one transact carrying that method's code.
         */
        static final class Proxy implements RemoteMapService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String getVersion() throws RemoteException {
                // Both parcels come from the Android pool and must be recycled; the finally block
                // returns them even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact calls enforceInterface
                    // before reading anything else.
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    // Flags 0 makes this a two-way call that blocks until the service has filled
                    // the reply parcel.
                    this.remote.transact(1, parcel, parcel2, 0);
                    // readException rethrows any exception that the service wrote into the reply;
                    // the String is read only once that check passes.
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryAppInfo(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    // The map goes after the token, in the same order that onTransact reads it
                    // back with readHashMap.
                    parcel.writeMap(map);
                    // Codes 2 to 9 follow the declaration order of the query methods; changing a
                    // code here without changing the matching case in onTransact routes the call
                    // to a different method.
                    this.remote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryAccount(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryStatus(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryConfig(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(5, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryPayment(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryOrder(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(7, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryUser(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(8, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final String queryToken(Map map) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.openapi.IRemoteVivoOpenApi");
                    parcel.writeMap(map);
                    this.remote.transact(9, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }

        public Stub() {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // on the same binder returns it and asInterface can skip the Proxy within one process.
            attachInterface(this, "com.vivo.openapi.IRemoteVivoOpenApi");
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a new
         * Proxy on each call.
         */
        public static RemoteMapService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.openapi.IRemoteVivoOpenApi");
            // The instanceof check covers a different local object registered under the same
            // descriptor; such a binder is treated as remote and wrapped in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RemoteMapService)) {
                return new Proxy(iBinder);
            }
            return (RemoteMapService) queryLocalInterface;
        }


        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // enforceInterface reads the token written by the Proxy and throws
                    // SecurityException if it does not match this descriptor.
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String version = getVersion();
                    // writeNoException tells the Proxy's readException that the call succeeded;
                    // the String follows in the order the Proxy reads it.
                    parcel2.writeNoException();
                    parcel2.writeString(version);
                    return true;
                case 2:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    // readHashMap rebuilds the sent map as a HashMap and uses this class's loader
                    // to resolve any parcelable values inside it.
                    String queryAppInfo = queryAppInfo(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryAppInfo);
                    return true;
                case 3:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryAccount = queryAccount(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryAccount);
                    return true;
                case 4:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryStatus = queryStatus(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryStatus);
                    return true;
                case 5:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryConfig = queryConfig(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryConfig);
                    return true;
                case 6:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryPayment = queryPayment(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryPayment);
                    return true;
                case 7:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryOrder = queryOrder(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryOrder);
                    return true;
                case 8:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryUser = queryUser(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryUser);
                    return true;
                case 9:
                    parcel.enforceInterface("com.vivo.openapi.IRemoteVivoOpenApi");
                    String queryToken = queryToken(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    parcel2.writeString(queryToken);
                    return true;
                // 1598968902 is IBinder.INTERFACE_TRANSACTION; replying with the descriptor lets
                // callers such as getInterfaceDescriptor identify the interface, and no token
                // check is done for this code.
                case 1598968902:
                    parcel2.writeString("com.vivo.openapi.IRemoteVivoOpenApi");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
