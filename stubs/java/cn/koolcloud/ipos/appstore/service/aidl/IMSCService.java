/*
 * Stand-in for cn.koolcloud.ipos.appstore.service.aidl.IMSCService, the AIDL interface of the
 * KoolCloud terminal's app store (another app; served by no registry). The login screen binds it
 * and asks it to open the store's detail page of this app when the platform has an update.
 * Members: only those the app calls (Stub.asInterface, openAppDetail). The store side is not here:
 * what the store is asked to open is written as a line "openAppDetail <package>" to the
 * stubs.DeviceOut file "koolcloud-appstore", where a run or test reads it.
 */
package cn.koolcloud.ipos.appstore.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.IOException;

import stubs.DeviceOut;

public interface IMSCService extends IInterface {

    /** Opens the store's detail page of the given package. */
    void openAppDetail(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IMSCService {
        private static final String DESCRIPTOR = "cn.koolcloud.ipos.appstore.service.aidl.IMSCService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface of a bound store: the local object when in this process, else the store. */
        public static IMSCService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMSCService)
                return (IMSCService) local;
            return new Store(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The app store at the other end of the binder: records what it is asked to open. */
        private static final class Store implements IMSCService {
            private final IBinder remote;

            Store(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void openAppDetail(String packageName) throws RemoteException {
                try {
                    DeviceOut.line("koolcloud-appstore", "openAppDetail " + packageName);
                } catch (IOException e) {
                    throw new RemoteException(e.toString());
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
