// Stand-in for the Xiaomi wallet's card service interface as 004 names it (com.tsm.card.service), an AIDL
// that no registry here serves: the client side only (Stub.asInterface and its Proxy over Binder
// transactions), which is all 004 calls; each call sends a Map and returns the wallet's JSON reply.
// It speaks the binder protocol of IMiTransitOpenService (one descriptor, one transaction code per
// operation), whose Stub the wallet stand-in serves.
package com.tsm.card.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ICardOpenService extends IInterface {

    String canAddCard(Map map) throws RemoteException;

    String getDeviceInfo(Map map) throws RemoteException;

    String issueCard(Map map) throws RemoteException;

    String deleteCard(Map map) throws RemoteException;

    String executeCommands(Map map) throws RemoteException;

    String queryCardInfo(Map map) throws RemoteException;

    String login(Map map) throws RemoteException;

    /**
     * As with TransitOpenStub, this differs from an AIDL-generated Stub: it has no constructor
     * that calls attachInterface and does not override onTransact. Binder's default onTransact
     * leaves these seven codes unanswered. Unless a subclass attaches itself, asInterface puts
     * even a local instance behind a Proxy.
     */
    abstract class Stub extends Binder implements ICardOpenService {
        private static final String DESCRIPTOR = "com.miui.tsmclient.open.IMiTransitOpenService";

        static final int TRANSACTION_canAddCard = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_issueCard = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deleteCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_executeCommands = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_queryCardInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 6;

        public static ICardOpenService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICardOpenService) {
                return (ICardOpenService) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements ICardOpenService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String canAddCard(Map map) throws RemoteException {
                return call(TRANSACTION_canAddCard, map, true);
            }

            @Override
            public String getDeviceInfo(Map map) throws RemoteException {
                return call(TRANSACTION_getDeviceInfo, map, true);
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
