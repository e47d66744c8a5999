package com.huawei.wallet.hmspass.service;

import android.os.RemoteException;

/**
 * Stand-in for the Huawei wallet service's result callback (an AIDL interface on the device);
 * a_2 is the stub class that apps extend.
 */
public interface b_2 {
    void a(WalletPassApiResponse response) throws RemoteException;

    abstract class a_2 implements b_2 {
    }
}
