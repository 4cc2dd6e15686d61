/*
 * Declares the five calls of the service binder, together with its stub and proxy. In the same
 * process asInterface returns the service's own stub; in another process it wraps the binder in
 * Proxy. Proxy writes the interface token and then the arguments into a parcel in declaration
 * order, and sends them under a transaction code. Stub.onTransact reads them back in the same
 * order, calls the method and writes a reply with no exception; getState alone adds a value. Both
 * sides keep working together only while their codes and argument orders match.
 */
package com.altevia.DService;

/*
 * Binder interface of DService. Clients (DConnection) write packets through it, register the
 * IWriteClient that receives the packets addressed to them, and ask for the link state.
 */
public interface IWriteService extends android.os.IInterface {

    public int getState(int aStateID) throws android.os.RemoteException;
    public void write(String aPacket) throws android.os.RemoteException;
    public void writeV2(int aServiceID, byte[] aPacket) throws android.os.RemoteException;
    public void registerCallback(IWriteClient aClient, byte[] aAppID) throws android.os.RemoteException;
    public void unregisterCallback(IWriteClient aClient) throws android.os.RemoteException;

    /*
     * Local-side IPC implemention stub class
     */
    public static abstract class Stub extends android.os.Binder implements IWriteService {
        /**
         * Interface token. The proxy writes it first and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.altevia.DService.IWriteService";

        public Stub() {
            // Registers this stub as the local interface under DESCRIPTOR, which is what makes
            // asInterface return it within the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Inside the same process this returns the stub itself, so calls go straight to the
         * service without parceling.
         */
        public static IWriteService asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IWriteService))) {
                return ((IWriteService)iin);
            }
            return new IWriteService.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five calls fall through to Binder's default handling.
            if (code < TRANSACTION_getState || code > TRANSACTION_unregisterCallback)
                return super.onTransact(code, data, reply, flags);
            // Throws SecurityException on a token mismatch, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            int iResult = 0;
            switch (code) {
                case TRANSACTION_getState:
                    iResult = this.getState(data.readInt());
                    break;
                case TRANSACTION_write:
                    this.write(data.readString());
                    break;
                case TRANSACTION_writeV2:
                    this.writeV2(data.readInt(), data.createByteArray());
                    break;
                case TRANSACTION_registerCallback:
                    // The caller's binder is turned into an IWriteClient here; for a local caller,
                    // asInterface returns the caller's own object.
                    this.registerCallback(IWriteClient.Stub.asInterface(data.readStrongBinder()), data.createByteArray());
                    break;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(IWriteClient.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            // Only getState has a result; the other replies carry just the no-exception header.
            if (code == TRANSACTION_getState) reply.writeInt(iResult);
            return true;
        }

        /*
         * Local-side IPC proxy stub class
         */
        private static class Proxy implements IWriteService {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call; aArgs are written in order (Integer, String, byte[] or IWriteClient).
             */
            private int call(int aCode, Object... aArgs) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match the reads in onTransact: writeV2 sends the ID and then
                    // the bytes, registerCallback sends the client binder and then the address.
                    // Int arguments arrive here boxed as Integer.
                    for (Object oArg : aArgs) {
                        if (oArg instanceof Integer) _data.writeInt((Integer) oArg);
                        else if (oArg instanceof String) _data.writeString((String) oArg);
                        else if (oArg instanceof IWriteClient) _data.writeStrongBinder(((IWriteClient) oArg).asBinder());
                        else _data.writeByteArray((byte[]) oArg);
                    }
                    // Flags 0 make this a two-way call that blocks until the service replies.
                    mRemote.transact(aCode, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    _reply.readException();
                    return (aCode == Stub.TRANSACTION_getState) ? _reply.readInt() : 0;
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public int getState(int aStateID) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_getState, aStateID);
            }
            @Override public void write(String aPacket) throws android.os.RemoteException {
                call(Stub.TRANSACTION_write, aPacket);
            }
            @Override public void writeV2(int aServiceID, byte[] aPacket) throws android.os.RemoteException {
                call(Stub.TRANSACTION_writeV2, aServiceID, aPacket);
            }
            @Override public void registerCallback(IWriteClient aClient, byte[] aAppID) throws android.os.RemoteException {
                call(Stub.TRANSACTION_registerCallback, aClient, aAppID);
            }
            @Override public void unregisterCallback(IWriteClient aClient) throws android.os.RemoteException {
                call(Stub.TRANSACTION_unregisterCallback, aClient);
            }
        }
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order. The range check in
         * onTransact relies on getState being the lowest code and unregisterCallback the highest.
         */
        static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_write = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_writeV2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }
}
