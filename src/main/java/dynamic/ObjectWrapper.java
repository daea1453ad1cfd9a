/*
 * Defines a binder interface and its Stub, whose asInterface maps an IBinder to an ObjectWrapper:
 * null gives null, a same-process binder yields its local object, and any other binder is wrapped.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.remote.RemoteStub;

public interface ObjectWrapper extends IInterface {

    abstract class Stub extends RemoteStub implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The local lookup uses the same descriptor the Stub constructor registers, so a
            // binder created in this process returns itself without a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
