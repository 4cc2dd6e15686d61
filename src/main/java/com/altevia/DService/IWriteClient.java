/*
 * Defines a one-method Binder contract for sending a byte array across processes, with a Stub that
 * a server extends and a Proxy that a caller receives. asInterface returns the Stub itself when
 * caller and Stub share a process and wraps the IBinder in a Proxy otherwise. The Proxy packs the
 * call into a Parcel, and Stub.onTransact unpacks it and calls the subclass's write. Both sides
 * must agree on DESCRIPTOR and TRANSACTION_write.
 */
package com.altevia.DService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Binder interface that lets a client in another process pass a byte buffer to write().
 */
public interface IWriteClient extends android.os.IInterface {

    public void write(byte[] buffer) throws android.os.RemoteException;

    /*
     * Local-side IPC implemention stub class
     */
    public static abstract class Stub extends android.os.Binder implements IWriteClient {
        private static final java.lang.String DESCRIPTOR =
            "com.altevia.DService.IWriteClient";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object and skip the Proxy for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }
       /**
         *  Cast an IBinder object into an IWriteClient interface, generating
         * a proxy if needed.
         */
   public static IWriteClient asInterface(android.os.IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IWriteClient))) {
                return ((IWriteClient)iin);
            }
            // Another process, or a Binder with another descriptor: every call then goes through
            // transact on the remote object.
            return new IWriteClient.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_write:
                {
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR, so a mismatched client fails before any bytes are read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // A null array written by the Proxy arrives here as null.
                    _arg0 = data.createByteArray();
                    this.write(_arg0);
                    // Writes the success header that the Proxy's readException reads back.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        /*
         * Local-side IPC proxy stub class
         */
        private static class Proxy implements IWriteClient {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

@Override public void write(byte[] buffer) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(buffer);
            // Flag 0 makes this a blocking two-way call, so the calling thread waits until the
            // remote write returns.
            mRemote.transact(Stub.TRANSACTION_write, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
        }
        /**
         * The first user-defined transaction code; the Proxy sends it and onTransact matches on
         * it.
         */
        static final int TRANSACTION_write = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    }
