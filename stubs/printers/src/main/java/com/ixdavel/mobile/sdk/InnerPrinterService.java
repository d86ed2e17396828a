// Stand-in for the device's built-in print service that can't be had: a bound service whose binder takes ESC/POS
// bytes (transaction FIRST_CALL_TRANSACTION, a byte array) and records them as jobs (EscPosDevice).
package com.ixdavel.mobile.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import com.ixdavel.mobile.stub.printers.EscPosDevice;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class InnerPrinterService extends Service {
    public static final String ACTION = "com.ixdavel.mobile.sdk.InnerPrinterService";

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != FIRST_CALL_TRANSACTION) return false;
            try {
                new EscPosDevice("inner").print(new ByteArrayInputStream(data.createByteArray()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) { return binder; }
}
