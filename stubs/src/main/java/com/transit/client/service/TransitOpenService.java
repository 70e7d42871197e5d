// Stand-in for the Xiaomi wallet's card service interface as 003 names it (com.transit.client.service), an AIDL
// that no registry here serves: the client side only (TransitOpenStub.asInterface and its Proxy over Binder
// transactions), which is all 003 calls; each call sends a Map and returns the wallet's JSON reply.
// It speaks the binder protocol of IMiTransitOpenService (one descriptor, one transaction code per
// operation), whose Stub the wallet stand-in serves.
package com.transit.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface TransitOpenService extends IInterface {

    String canIssueCard(Map map) throws RemoteException;

    String getSeid(Map map) throws RemoteException;

    String issueCard(Map map) throws RemoteException;

    String deleteCard(Map map) throws RemoteException;

    String executeCommands(Map map) throws RemoteException;

    String queryCardInfo(Map map) throws RemoteException;

    String login(Map map) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this class has no constructor that calls attachInterface and
     * does not override onTransact. Binder's default onTransact answers none of these transaction
     * codes. Unless a subclass attaches itself, queryLocalInterface never finds an instance, so
     * asInterface wraps even one in the same process in a Proxy.
     */
    abstract class TransitOpenStub extends Binder implements TransitOpenService {
        private static final String DESCRIPTOR = "com.miui.tsmclient.open.IMiTransitOpenService";

        static final int TRANSACTION_canIssueCard = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSeid = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_issueCard = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deleteCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_executeCommands = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_queryCardInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 6;

        public static TransitOpenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TransitOpenService) {
                return (TransitOpenService) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements TransitOpenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String canIssueCard(Map map) throws RemoteException {
                return call(TRANSACTION_canIssueCard, map, true);
            }

            @Override
            public String getSeid(Map map) throws RemoteException {
                return call(TRANSACTION_getSeid, map, true);
            }

            @Override
            public String issueCard(Map map) throws RemoteException {
                return call(TRANSACTION_issueCard, map, true);
            }

            @Override
            public String deleteCard(Map map) throws RemoteException {
                return call(TRANSACTION_deleteCard, map, true);
            }

            @Override
            public String executeCommands(Map map) throws RemoteException {
                return call(TRANSACTION_executeCommands, map, true);
            }

            @Override
            public String queryCardInfo(Map map) throws RemoteException {
                return call(TRANSACTION_queryCardInfo, map, true);
            }

            @Override
            public String login(Map map) throws RemoteException {
                return call(TRANSACTION_login, map, true);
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
