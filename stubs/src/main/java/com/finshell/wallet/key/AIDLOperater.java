// Stand-in for the OPPO wallet key SDK's service client (com.finshell.wallet.key.AIDLOperater), which no
// registry here serves. It binds the wallet's key service and sends each call as a Binder transaction
// (a Map in, the wallet's JSON reply out). The service intent, descriptor and transaction codes below
// are this stand-in's own protocol, for a wallet stand-in to serve.
package com.finshell.wallet.key;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public class AIDLOperater {
    public static final String WALLET_PACKAGE = "com.finshell.wallet";
    public static final String SERVICE_ACTION = "com.finshell.wallet.key.action.KEY_SERVICE";
    public static final String DESCRIPTOR = "com.finshell.wallet.key.IKeyService";

    public static final int TRANSACTION_GET_CPLC = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_SUPPORT_ESE = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_CHECK_CONDITION = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_BEGIN_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_EXECUTE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACTION_COMPLETE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int TRANSACTION_GET_LOGIN_STATUS = IBinder.FIRST_CALL_TRANSACTION + 6;
    public static final int TRANSACTION_REQUEST_LOGIN = IBinder.FIRST_CALL_TRANSACTION + 7;

    private static final String STARTED = "0";
    private static final String NOT_STARTED = "-1";

    private final Context context;
    private ServiceConnection connection;
    private volatile IBinder remote;

    public AIDLOperater(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // Calls back "0" once the wallet's service is connected, anything else when it cannot be.
    public void startWalletService(final OneParamCallBack callBack) {
        if (remote != null) {
            callBack.callBack(STARTED);
            return;
        }
        ServiceConnection newConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                remote = service;
                callBack.callBack(service != null ? STARTED : NOT_STARTED);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                remote = null;
            }
        };
        // A binding still waiting for its connection is dropped for the new one.
        stopWalletService();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(WALLET_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (bound) {
            connection = newConnection;
        } else {
            callBack.callBack(NOT_STARTED);
        }
    }

    public void stopWalletService() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            remote = null;
        }
    }

    public String getCplc(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_GET_CPLC, info);
    }

    public String supportEse(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_SUPPORT_ESE, info);
    }

    public String checkCondition(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_CHECK_CONDITION, info);
    }

    public String beginTransaction(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_BEGIN_TRANSACTION, info);
    }

    public String executeTransaction(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_EXECUTE_TRANSACTION, info);
    }

    public String completeTransaction(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_COMPLETE_TRANSACTION, info);
    }

    public String getLoginStatus(Map<String, String> info) throws RemoteException {
        return call(TRANSACTION_GET_LOGIN_STATUS, info);
    }

    // Calls back with the wallet's reply, or with null when the service cannot be reached.
    public void requestLogin(Map<String, String> info, OneParamCallBack callBack) {
        String reply;
        try {
            reply = call(TRANSACTION_REQUEST_LOGIN, info);
        } catch (RemoteException e) {
            reply = null;
        }
        callBack.callBack(reply);
    }

    private String call(int code, Map<String, String> info) throws RemoteException {
        IBinder binder = remote;
        if (binder == null) {
            throw new RemoteException("wallet service not connected");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeMap(info);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
