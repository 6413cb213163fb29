/*
 * Declares the callbacks of IMediaController and turns each call into a one-way Binder
 * transaction. Callers get an instance through Stub.asInterface, which returns the in-process
 * object when the binder is local and otherwise wraps the binder in Proxy. Each Proxy method
 * writes the interface descriptor, the sequence number and its arguments into a fresh Parcel. It
 * then sends the Parcel with that method's own transaction code, expects no reply and recycles the
 * Parcel. When transact returns false, the same call is repeated on the static default
 * implementation if one has been set.
 */
package androidx.media2.session;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.versionedparcelable.ParcelImpl;

import java.util.List;

public interface IMediaController extends IInterface {
    void onAllowedCommandsChanged(int seq, ParcelImpl impl);

    void onSessionResult(int seq, ParcelImpl impl);

    void onSearchResultChanged(int seq, String query, int itemCount, ParcelImpl args) throws RemoteException;

    void onLibraryResult(int seq, ParcelImpl libraryResult);

    void onConnected(int seq, ParcelImpl connectionResult) throws RemoteException;

    void onSetCustomLayout(int seq, List<ParcelImpl> parcelables);

    void onDisconnected(int seq);

    void onCustomCommand(int seq, ParcelImpl event, Bundle extras);

    void onChildrenChanged(int seq, String parentId, int itemCount, ParcelImpl extras) throws RemoteException;

    /**
     * Base for Binder-backed implementations; its static helpers choose between a local object and
     * a Proxy, and expose the fallback shared by all proxies.
     */
    abstract class Stub extends Binder implements IMediaController {
        /**
         * A null binder yields null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static IMediaController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Finds the object attached to the binder under this descriptor, which Android returns
            // only when the binder lives in the calling process; the call can then go to that
            // object directly, with no marshalling.
            IInterface iin = binder.queryLocalInterface("androidx.media2.session.IMediaController");
            if (iin != null && iin instanceof IMediaController) {
                return (IMediaController) iin;
            }
            // A remote binder, or one carrying no matching local interface, is wrapped so that
            // each call is marshalled and sent through transact.
            return new Proxy(binder);
        }

        public static IMediaController getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client-side marshaller: each method writes its arguments into a Parcel in parameter
         * order, so the receiving side must read them back in that same order.
         */
        public static class Proxy implements IMediaController {
            /**
             * Shared by every Proxy and read through Stub.getDefaultImpl; while it is null, a call
             * whose transact returns false is dropped silently.
             */
            public static IMediaController sDefaultImpl;
            /**
             * The binder that every transaction is sent through; asBinder hands it back unchanged.
             */
            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onAllowedCommandsChanged(int seq, ParcelImpl impl) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        // The descriptor goes first so that the receiving Binder can match the
                        // Parcel to this interface before reading the arguments.
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        // A leading 1 or 0 tells the reader whether a ParcelImpl follows; for
                        // example, a null impl leaves the Parcel holding only the token, seq and
                        // 0.
                        if (impl != null) {
                            data.writeInt(1);
                            impl.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        // Flag 1 is IBinder.FLAG_ONEWAY, so transact does not wait for the callee
                        // and no reply Parcel is passed. A true result ends the call; on false,
                        // the call falls through to the default implementation if one exists.
                        if (mRemote.transact(15, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        // The fallback receives the original arguments, not the Parcel that was
                        // already written.
                        getDefaultImpl().onAllowedCommandsChanged(seq, impl);
                    } finally {
                        // Runs after the early return, after the fallback and after an exception
                        // alike, so each obtained Parcel is recycled once.
                        data.recycle();
                    }
                } catch (Throwable th) {
                    // Any Throwable, including a RemoteException from transact, leaves unchanged
                    // even though this method declares no checked exceptions; the throw keyword
                    // only shows the compiler that the method ends here.
                    throw sneakyThrow(th);
                }
            }

            @Override
            public void onSessionResult(int seq, ParcelImpl impl) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        if (impl != null) {
                            data.writeInt(1);
                            impl.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        if (mRemote.transact(17, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        getDefaultImpl().onSessionResult(seq, impl);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            @Override
            public void onChildrenChanged(int seq, String parentId, int itemCount, ParcelImpl extras) throws RemoteException {
                // This method declares RemoteException, so it needs no catch-and-rethrow wrapper;
                // finally still recycles the Parcel.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.media2.session.IMediaController");
                    data.writeInt(seq);
                    // After seq, the Parcel holds parentId, itemCount and then the flagged extras,
                    // which the reader must take in exactly that order.
                    data.writeString(parentId);
                    data.writeInt(itemCount);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(19, data, null, 1) || getDefaultImpl() == null) {
                        return;
                    }
                    getDefaultImpl().onChildrenChanged(seq, parentId, itemCount, extras);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLibraryResult(int seq, ParcelImpl libraryResult) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        if (libraryResult != null) {
                            data.writeInt(1);
                            libraryResult.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        if (mRemote.transact(18, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        getDefaultImpl().onLibraryResult(seq, libraryResult);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            @Override
            public void onDisconnected(int seq) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        // With no object arguments, the Parcel holds only the token and seq.
                        if (mRemote.transact(13, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        getDefaultImpl().onDisconnected(seq);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            @Override
            public void onSetCustomLayout(int seq, List<ParcelImpl> parcelables) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        // writeTypedList writes its own element count followed by each element, so
                        // no separate presence flag comes before the list.
                        data.writeTypedList(parcelables);
                        if (mRemote.transact(14, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        getDefaultImpl().onSetCustomLayout(seq, parcelables);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            @Override
            public void onCustomCommand(int seq, ParcelImpl event, Bundle extras) {
                try {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.media2.session.IMediaController");
                        data.writeInt(seq);
                        if (event != null) {
                            data.writeInt(1);
                            event.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        // Each nullable argument gets its own flag, so event and extras can be
                        // null independently; with event set and extras null, the Parcel holds 1,
                        // the event, then 0.
                        if (extras != null) {
                            data.writeInt(1);
                            extras.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        if (mRemote.transact(16, data, null, 1) || getDefaultImpl() == null) {
                            return;
                        }
                        getDefaultImpl().onCustomCommand(seq, event, extras);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Holds the binder without checking it; asInterface creates a Proxy only after ruling
             * out null.
             */
            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public void onConnected(int seq, ParcelImpl connectionResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.media2.session.IMediaController");
                    data.writeInt(seq);
                    if (connectionResult != null) {
                        data.writeInt(1);
                        connectionResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Each method uses a distinct code from 12 to 20, and the receiver tells the
                    // calls apart only by this number.
                    if (mRemote.transact(12, data, null, 1) || getDefaultImpl() == null) {
                        return;
                    }
                    getDefaultImpl().onConnected(seq, connectionResult);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSearchResultChanged(int seq, String query, int itemCount, ParcelImpl args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.media2.session.IMediaController");
                    data.writeInt(seq);
                    data.writeString(query);
                    data.writeInt(itemCount);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(20, data, null, 1) || getDefaultImpl() == null) {
                        return;
                    }
                    getDefaultImpl().onSearchResultChanged(seq, query, itemCount, args);
                } finally {
                    data.recycle();
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased at run time, so it raises no
                // ClassCastException and the original exception object is what propagates.
                throw (T) thrown;
            }
        }

    }

}
