// Stand-in for the vivo wallet's car-key service interface (com.vivo.openapi), an AIDL that no registry
// here serves: IInterface with Stub and Proxy over Binder transactions; getCplc takes nothing, every
// other call sends a Map, and each returns the wallet's JSON reply.
package com.vivo.openapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteVivoOpenApi extends IInterface {

    String getCplc() throws RemoteException;

    String getIssueCardServiceStatus(Map map) throws RemoteException;

    String issueCard(Map map) throws RemoteException;

    String getUpdateServiceStatus(Map map) throws RemoteException;

    String update(Map map) throws RemoteException;

    String getCardInfo(Map map) throws RemoteException;

    String getDeleteServiceStatus(Map map) throws RemoteException;

    String deleteCard(Map map) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteVivoOpenApi {
        private static final String DESCRIPTOR = "com.vivo.openapi.IRemoteVivoOpenApi";

        static final int TRANSACTION_getCplc = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getIssueCardServiceStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_issueCard = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getUpdateServiceStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getCardInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDeleteServiceStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deleteCard = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteVivoOpenApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteVivoOpenApi) {
                return (IRemoteVivoOpenApi) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            String result;
            switch (code) {
                case TRANSACTION_getCplc:
                    data.enforceInterface(DESCRIPTOR);
                    result = getCplc();
                    break;
                case TRANSACTION_getIssueCardServiceStatus:
                    data.enforceInterface(DESCRIPTOR);
                    result = getIssueCardServiceStatus(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_issueCard:
                    data.enforceInterface(DESCRIPTOR);
                    result = issueCard(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_getUpdateServiceStatus:
                    data.enforceInterface(DESCRIPTOR);
                    result = getUpdateServiceStatus(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_update:
                    data.enforceInterface(DESCRIPTOR);
                    result = update(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_getCardInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getCardInfo(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_getDeleteServiceStatus:
                    data.enforceInterface(DESCRIPTOR);
                    result = getDeleteServiceStatus(data.readHashMap(getClass().getClassLoader()));
                    break;
                case TRANSACTION_deleteCard:
                    data.enforceInterface(DESCRIPTOR);
                    result = deleteCard(data.readHashMap(getClass().getClassLoader()));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static final class Proxy implements IRemoteVivoOpenApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getCplc() throws RemoteException {
                return call(TRANSACTION_getCplc, null, false);
            }

            @Override
            public String getIssueCardServiceStatus(Map map) throws RemoteException {
                return call(TRANSACTION_getIssueCardServiceStatus, map, true);
            }

            @Override
            public String issueCard(Map map) throws RemoteException {
                return call(TRANSACTION_issueCard, map, true);
            }

            @Override
            public String getUpdateServiceStatus(Map map) throws RemoteException {
                return call(TRANSACTION_getUpdateServiceStatus, map, true);
            }

            @Override
            public String update(Map map) throws RemoteException {
                return call(TRANSACTION_update, map, true);
            }

            @Override
            public String getCardInfo(Map map) throws RemoteException {
                return call(TRANSACTION_getCardInfo, map, true);
            }

            @Override
            public String getDeleteServiceStatus(Map map) throws RemoteException {
                return call(TRANSACTION_getDeleteServiceStatus, map, true);
            }

            @Override
            public String deleteCard(Map map) throws RemoteException {
                return call(TRANSACTION_deleteCard, map, true);
            }

            private String call(int code, Map map, boolean withMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withMap) {
                        data.writeMap(map);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
