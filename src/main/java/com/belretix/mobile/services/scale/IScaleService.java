/*
 * Binder interface through which another component asks the scale service to read a weight
 * request, report whether it has a connection, or shut down. Stub is extended by the service side,
 * and onTransact turns incoming transaction codes into calls on it. Clients get an IScaleService
 * from asInterface: in the same process this is the Stub itself, and across processes it is a
 * Proxy. Proxy writes the descriptor token, sends the matching code and rethrows any remote
 * exception. Default is a no-op implementation.
 */
package com.belretix.mobile.services.scale;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScaleService extends android.os.IInterface
{
  /**
   * Written as the interface token by Proxy, checked by onTransact, and used by asInterface to
   * find a local implementation, so both sides must use the same string.
   */
  public static final String DESCRIPTOR = "com.belretix.mobile.services.scale.IScaleService";
  /** Local-side IPC implementation stub class. */
  abstract class Stub extends Binder implements IScaleService
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IScaleService interface, generating a proxy if needed.
     */
    public static IScaleService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // If the binder lives in this process, its own object is returned and calls skip parceling
      // entirely; only a remote binder gets wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IScaleService))) {
        return ((IScaleService)iin);
      }
      return new Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Each case mirrors one Proxy method: it runs the local method, writes the no-exception marker
     * that Proxy.readException expects, and then writes any result.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user call codes carry the interface token; system codes such as INTERFACE_TRANSACTION
      // are sent without it and skip this check.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_readRequest:
        {
          this.readRequest();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_hasConnection:
        {
          boolean _result = this.hasConnection();
          reply.writeNoException();
          // Booleans travel as an int, with 1 for true and 0 for false; Proxy.hasConnection reads
          // any non-zero value as true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_shutdown:
        {
          this.shutdown();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IScaleService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void readRequest() throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_readRequest, _data, _reply, 0);
          // Rethrows an exception that the service wrote into the reply, so remote failures
          // surface to the caller as exceptions.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean hasConnection() throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_hasConnection, _data, _reply, 0);
          _reply.readException();
          // Read only after readException, because the reply holds the exception marker first and
          // the result after it.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void shutdown() throws android.os.RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_shutdown, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are numbered from FIRST_CALL_TRANSACTION in method order, so reordering these
     * constants would change the meaning of calls between the two sides.
     */
    static final int TRANSACTION_readRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_hasConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public void readRequest() throws android.os.RemoteException;
  public boolean hasConnection() throws android.os.RemoteException;
  public void shutdown() throws android.os.RemoteException;
  class Default implements IScaleService
  {
    @Override public void readRequest() throws android.os.RemoteException
    {
    }
    @Override public boolean hasConnection() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void shutdown() throws android.os.RemoteException
    {
    }
    @Override public android.os.IBinder asBinder() {
      return null;
    }
  }
}
