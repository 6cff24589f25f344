/*
 * Defines the binder contract through which a caller asks a media session to act on playback,
 * playlist, volume, surface and custom commands. On the calling side, Proxy writes a fixed layout
 * into a Parcel and sends it as a one-way transaction: the interface token, the caller's
 * IMediaController binder, an int seq, then the arguments of that method. On the receiving side,
 * Stub.onTransact checks the token, reads the same fields back in the same order and calls the
 * abstract method with the matching code. Stub.asInterface chooses between the in-process Stub
 * object and a new Proxy. ParcelUtils prefixes every nullable Parcelable with a presence flag, and
 * DefaultImpl gives an implementation that ignores every call.
 */
package androidx.media2.session;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

import androidx.annotation.RestrictTo;
import androidx.versionedparcelable.ParcelImpl;

import java.util.List;

/**
 * RestrictTo with Scope.LIBRARY marks this interface for use only inside its own library, and lint
 * reports uses from other code.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IMediaSession extends IInterface {

    /**
     * Stub.onTransact checks this token with enforceInterface, and Stub.asInterface uses it to
     * look up a local object, so the sending side and the receiving side must build exactly the
     * same string.
     */
    String DESCRIPTOR = "androidx$media2$session$IMediaSession".replace('$', '.');

    /**
     * Subclasses supply the IMediaSession methods, and Stub supplies the binder plumbing that
     * turns incoming transactions into calls on them; an instance is the binder itself, as
     * asBinder shows.
     */
    abstract class Stub extends Binder implements IMediaSession {

        /**
         * A peer process sends these raw ints over the wire, so changing a value sends its calls
         * to a different method. With FIRST_CALL_TRANSACTION equal to 1, connect is code 1 and
         * seekTo is code 12.
         */
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setPosition = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setVolumeTo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_skipForward = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_skipBackward = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_rewind = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_fastForward = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 11;
        /**
         * sendCustomCommand is code 13 here; the next code in use belongs to setMediaItem.
         */
        static final int TRANSACTION_sendCustomCommand = IBinder.FIRST_CALL_TRANSACTION + 12;
        // Codes 14 to 19 are not assigned.
        static final int TRANSACTION_setMediaItem = IBinder.FIRST_CALL_TRANSACTION + 19;
        /**
         * setMediaItem above is FIRST_CALL_TRANSACTION + 19, which is code 20, and from there the
         * codes rise by one per method up to playFromUri at code 45.
         */
        static final int TRANSACTION_setPlaybackSpeed = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setPlaylistIds = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setMediaId = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setPlaybackParams = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setRating = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_setCurrentMediaItemIndex = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setRatingWithId = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_skipToNext = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_skipToPrevious = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_setAudioVolume = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_setPlaylistMetadata = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_setAudioAttributes = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_setMediaItemId = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_addPlaylistItem = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_sendCustomCommandAsync = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_replacePlaylistItem = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_setSessionExtras = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_setMediaUri = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_setSurfaceParams = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_setPlaylist = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setShuffleMode = IBinder.FIRST_CALL_TRANSACTION + 43;
        /**
         * playFromUri holds the highest code in use, which is far below the 0x00FFFFFF bound that
         * onTransact uses for its token check.
         */
        static final int TRANSACTION_playFromUri = IBinder.FIRST_CALL_TRANSACTION + 44;

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface on this
         * binder returns the object itself; that is how asInterface skips the Proxy when caller
         * and session share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMediaSession interface, generating a proxy
         * if needed.
         */
        public static IMediaSession asInterface(IBinder obj) {
            // A null binder maps to a null interface rather than to a Proxy that wraps nothing.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was attached under the same descriptor; for a binder from another process it returns
            // null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check lets a local object attached under this descriptor but not
            // implementing IMediaSession fall back to a Proxy instead of failing on the cast.
            if (iin != null && iin instanceof IMediaSession) {
                return (IMediaSession) iin;
            }
            // A remote binder gets a fresh Proxy on each call, so two results for the same binder
            // can be different Proxy objects that share one mRemote.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is the Binder, so handing it to another process sends this object, and the
            // process that receives it reaches it through a Proxy.
            return this;
        }

        /**
         * The binder framework calls this for each incoming transaction, and for a remote caller
         * that happens on a binder thread. Each handled code runs its method synchronously on that
         * thread and writes nothing to reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            final String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION carries no interface token, so it is answered before the
                // token check. The reply is the descriptor, which lets a peer find out which
                // interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            // Only codes in the user range, from FIRST_CALL_TRANSACTION up to 0x00FFFFFF, are
            // checked against the token. Framework codes above that range skip the check and go on
            // to super.onTransact. For example, code 20 (setMediaItem) lies in 1..16777215, so its
            // token is checked.
            if (code >= TRANSACTION_connect && code <= 0x00FFFFFF) {
                // enforceInterface reads the token that the Proxy wrote first and throws
                // SecurityException if it differs from DESCRIPTOR. The read also moves the parcel
                // position, so the next read in every case below gets the caller binder.
                data.enforceInterface(descriptor);
            }
            // Java evaluates arguments from left to right, so the nested read calls in each case
            // take fields off the parcel in the order written. Each list must mirror the writes in
            // the Proxy method with the same code, or every later field is misread. Returning true
            // reports the code as handled.
            switch (code) {
                // The connection request travels behind a presence flag, so connect can receive
                // null here when the Proxy was passed null.
                case TRANSACTION_connect: {
                    connect(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_prepare: {
                    prepare(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                // Trace: Proxy.setPosition(c, 7, 2, 1500) writes token, binder, 7, 2, 1500; the
                // three readInt calls here give seq 7, mediaItemIndex 2 and positionMs 1500, in
                // that order.
                case TRANSACTION_setPosition: {
                    setPosition(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt(), data.readInt());
                    return true;
                }
                // The two ints after seq are passed to setVolumeTo as index and then flags, the
                // same order in which Proxy.setVolumeTo wrote them.
                case TRANSACTION_setVolumeTo: {
                    setVolumeTo(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_skipForward: {
                    skipForward(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                case TRANSACTION_skipBackward: {
                    skipBackward(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                case TRANSACTION_pause: {
                    pause(IMediaController.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    return true;
                }
                case TRANSACTION_rewind: {
                    rewind(IMediaController.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    return true;
                }
                case TRANSACTION_play: {
                    play(IMediaController.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    return true;
                }
                case TRANSACTION_stop: {
                    stop(IMediaController.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    return true;
                }
                case TRANSACTION_fastForward: {
                    fastForward(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                // The position is read as a long (eight bytes) to match writeLong in Proxy.seekTo;
                // reading it as an int would leave four bytes unread, though seekTo is the last
                // field so only the value would be wrong.
                case TRANSACTION_seekTo: {
                    seekTo(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readLong());
                    return true;
                }
                // The command and the Bundle each carry their own presence flag, so either one can
                // arrive as null on its own; they are read in the order command, then args.
                case TRANSACTION_sendCustomCommand: {
                    sendCustomCommand(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR),
                            (Bundle) ParcelUtils.readNullable(data, Bundle.CREATOR));
                    return true;
                }
                // readString gives back null when the sender wrote a null String, so mediaId can
                // be null while the flagged item is present, or the other way round.
                case TRANSACTION_setMediaItem: {
                    setMediaItem(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setPlaybackSpeed: {
                    setPlaybackSpeed(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readFloat());
                    return true;
                }
                // createStringArrayList rebuilds the list that writeStringList wrote as a count
                // followed by the strings; a null list written by the sender comes back as null
                // rather than as an empty list.
                case TRANSACTION_setPlaylistIds: {
                    setPlaylistIds(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.createStringArrayList(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setMediaId: {
                    setMediaId(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_setPlaybackParams: {
                    setPlaybackParams(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                // setRating and setRatingWithId below decode the same layout, an int after seq
                // followed by a String, and differ only in their code and in the method they call.
                case TRANSACTION_setRating: {
                    setRating(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_setCurrentMediaItemIndex: {
                    setCurrentMediaItemIndex(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_setRatingWithId: {
                    setRatingWithId(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt(), data.readString());
                    return true;
                }
                case TRANSACTION_setRepeatMode: {
                    setRepeatMode(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_skipToNext: {
                    skipToNext(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                case TRANSACTION_skipToPrevious: {
                    skipToPrevious(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    return true;
                }
                // setVolume and setAudioVolume below share one layout, a single int after seq, so
                // only the transaction code tells them apart.
                case TRANSACTION_setVolume: {
                    setVolume(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_setAudioVolume: {
                    setAudioVolume(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_setPlaylistMetadata: {
                    setPlaylistMetadata(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setAudioAttributes: {
                    setAudioAttributes(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setMediaItemId: {
                    setMediaItemId(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString());
                    return true;
                }
                // addPlaylistItem and replacePlaylistItem share this layout: a String, two ints,
                // and a flagged ParcelImpl, read in exactly that order.
                case TRANSACTION_addPlaylistItem: {
                    addPlaylistItem(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(), data.readInt(), data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_sendCustomCommandAsync: {
                    sendCustomCommandAsync(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_replacePlaylistItem: {
                    replacePlaylistItem(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(), data.readInt(), data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                // The String after seq is read before the flagged extras, matching the order in
                // which Proxy.setSessionExtras writes callingPackage and then extras.
                case TRANSACTION_setSessionExtras: {
                    setSessionExtras(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setMediaUri: {
                    setMediaUri(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readString());
                    return true;
                }
                // The Surface is rebuilt through its own Parcelable CREATOR rather than as a
                // ParcelImpl, and, like the other nullable values, it arrives as null when its
                // flag is 0.
                case TRANSACTION_setSurface: {
                    setSurface(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (Surface) ParcelUtils.readNullable(data, Surface.CREATOR));
                    return true;
                }
                case TRANSACTION_setSurfaceParams: {
                    setSurfaceParams(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    setPlaylist(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            (ParcelImpl) ParcelUtils.readNullable(data, ParcelImpl.CREATOR));
                    return true;
                }
                // Three ints follow the binder: seq, then the two values passed as the third and
                // fourth arguments of setShuffleMode, in the order Proxy.setShuffleMode wrote
                // them.
                case TRANSACTION_setShuffleMode: {
                    setShuffleMode(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), data.readInt(), data.readInt());
                    return true;
                }
                // The Uri and the Bundle are flagged separately, so a call with no extras still
                // decodes the Uri correctly.
                case TRANSACTION_playFromUri: {
                    playFromUri(IMediaController.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(), (Uri) ParcelUtils.readNullable(data, Uri.CREATOR),
                            (Bundle) ParcelUtils.readNullable(data, Bundle.CREATOR));
                    return true;
                }
            }
            // Codes that match no case here, including the unassigned codes between
            // sendCustomCommand and setMediaItem, go to Binder.onTransact, which handles the
            // framework's own codes and returns false for others.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy is created only by asInterface for a binder from another process. Each method
         * obtains a Parcel, writes the token and the arguments, sends one one-way transaction and
         * recycles the Parcel.
         */
        private static class Proxy implements IMediaSession {
            /**
             * Assigned only in the constructor; every method of the Proxy sends through this
             * binder, and asBinder hands it out.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returning the remote binder, not this Proxy, lets the session be written into
             * another Parcel or compared by binder identity.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IMediaSession; it returns the same token that each Proxy method writes
             * as the first field.
             */
            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void connect(IMediaController caller, int seq, ParcelImpl connectionRequest) throws RemoteException {
                // Parcel.obtain takes a Parcel from a shared pool, which is why the finally block
                // below must hand it back.
                Parcel _data = Parcel.obtain();
                try {
                    // The token has to come first because Stub.onTransact checks it before it
                    // reads anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The caller's binder is written as a strong reference; the Stub turns it back
                    // into an IMediaController with IMediaController.Stub.asInterface, which
                    // yields null if null was written.
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    // Flag 0 is passed to writeToParcel, so the value is written as a plain
                    // argument and not as a return value.
                    ParcelUtils.writeNullable(_data, connectionRequest, 0);
                    // With FLAG_ONEWAY, transact returns without waiting for the remote method, so
                    // no reply Parcel is passed. A RemoteException here reports only a failed
                    // delivery, such as a dead remote process; exceptions thrown inside the remote
                    // method do not come back.
                    mRemote.transact(TRANSACTION_connect, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws; the Parcel must not be touched after this.
                    _data.recycle();
                }
            }

            @Override
            public void prepare(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_prepare, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPosition(IMediaController caller, int seq, int mediaItemIndex, int positionMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(mediaItemIndex);
                    _data.writeInt(positionMs);
                    mRemote.transact(TRANSACTION_setPosition, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setVolumeTo(IMediaController caller, int seq, int index, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(index);
                    _data.writeInt(flags);
                    mRemote.transact(TRANSACTION_setVolumeTo, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void skipForward(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_skipForward, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void skipBackward(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_skipBackward, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void pause(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_pause, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void rewind(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_rewind, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void play(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_play, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stop(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_stop, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void fastForward(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_fastForward, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(IMediaController caller, int seq, long pos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeLong(pos);
                    mRemote.transact(TRANSACTION_seekTo, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendCustomCommand(IMediaController caller, int seq, ParcelImpl command, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, command, 0);
                    ParcelUtils.writeNullable(_data, args, 0);
                    mRemote.transact(TRANSACTION_sendCustomCommand, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setMediaItem(IMediaController caller, int seq, String mediaId, ParcelImpl mediaItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(mediaId);
                    ParcelUtils.writeNullable(_data, mediaItem, 0);
                    mRemote.transact(TRANSACTION_setMediaItem, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPlaybackSpeed(IMediaController caller, int seq, float speed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeFloat(speed);
                    mRemote.transact(TRANSACTION_setPlaybackSpeed, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPlaylistIds(IMediaController caller, int seq, List<String> playlist, ParcelImpl metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeStringList(playlist);
                    ParcelUtils.writeNullable(_data, metadata, 0);
                    mRemote.transact(TRANSACTION_setPlaylistIds, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setMediaId(IMediaController caller, int seq, String mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(mediaId);
                    mRemote.transact(TRANSACTION_setMediaId, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPlaybackParams(IMediaController caller, int seq, ParcelImpl playbackParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, playbackParams, 0);
                    mRemote.transact(TRANSACTION_setPlaybackParams, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRating(IMediaController caller, int seq, int ratingType, String mediaUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(ratingType);
                    _data.writeString(mediaUri);
                    mRemote.transact(TRANSACTION_setRating, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setCurrentMediaItemIndex(IMediaController caller, int seq, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(index);
                    mRemote.transact(TRANSACTION_setCurrentMediaItemIndex, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRatingWithId(IMediaController caller, int seq, int ratingType, String mediaUri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(ratingType);
                    _data.writeString(mediaUri);
                    mRemote.transact(TRANSACTION_setRatingWithId, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setRepeatMode(IMediaController caller, int seq, int repeatMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(repeatMode);
                    mRemote.transact(TRANSACTION_setRepeatMode, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void skipToNext(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_skipToNext, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void skipToPrevious(IMediaController caller, int seq) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_skipToPrevious, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setVolume(IMediaController caller, int seq, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(value);
                    mRemote.transact(TRANSACTION_setVolume, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setAudioVolume(IMediaController caller, int seq, int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(volume);
                    mRemote.transact(TRANSACTION_setAudioVolume, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, metadata, 0);
                    mRemote.transact(TRANSACTION_setPlaylistMetadata, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setAudioAttributes(IMediaController caller, int seq, ParcelImpl attributes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, attributes, 0);
                    mRemote.transact(TRANSACTION_setAudioAttributes, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setMediaItemId(IMediaController caller, int seq, String mediaId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(mediaId);
                    mRemote.transact(TRANSACTION_setMediaItemId, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addPlaylistItem(IMediaController caller, int seq, String mediaId,
                    int index, int flags, ParcelImpl mediaItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(mediaId);
                    _data.writeInt(index);
                    _data.writeInt(flags);
                    ParcelUtils.writeNullable(_data, mediaItem, 0);
                    mRemote.transact(TRANSACTION_addPlaylistItem, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendCustomCommandAsync(IMediaController caller, int seq, String action, ParcelImpl args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(action);
                    ParcelUtils.writeNullable(_data, args, 0);
                    mRemote.transact(TRANSACTION_sendCustomCommandAsync, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void replacePlaylistItem(IMediaController caller, int seq, String mediaId, int index, int flags, ParcelImpl mediaItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(mediaId);
                    _data.writeInt(index);
                    _data.writeInt(flags);
                    ParcelUtils.writeNullable(_data, mediaItem, 0);
                    mRemote.transact(TRANSACTION_replacePlaylistItem, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setSessionExtras(IMediaController caller, int seq, String callingPackage, ParcelImpl extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(callingPackage);
                    ParcelUtils.writeNullable(_data, extras, 0);
                    mRemote.transact(TRANSACTION_setSessionExtras, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setMediaUri(IMediaController caller, int seq, String uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeString(uri);
                    mRemote.transact(TRANSACTION_setMediaUri, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setSurface(IMediaController caller, int seq, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, surface, 0);
                    mRemote.transact(TRANSACTION_setSurface, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setSurfaceParams(IMediaController caller, int seq, ParcelImpl params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, params, 0);
                    mRemote.transact(TRANSACTION_setSurfaceParams, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPlaylist(IMediaController caller, int seq, ParcelImpl playlist) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, playlist, 0);
                    mRemote.transact(TRANSACTION_setPlaylist, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setShuffleMode(IMediaController caller, int seq, int sessionCommand, int shuffleMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    _data.writeInt(sessionCommand);
                    _data.writeInt(shuffleMode);
                    mRemote.transact(TRANSACTION_setShuffleMode, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(caller);
                    _data.writeInt(seq);
                    ParcelUtils.writeNullable(_data, uri, 0);
                    ParcelUtils.writeNullable(_data, extras, 0);
                    mRemote.transact(TRANSACTION_playFromUri, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    // Reads and writes a Parcelable that may be null, preceded by a presence flag.
    class ParcelUtils {
        /**
         * Writes the int 1 followed by the value's own fields, or only the int 0 for null. For
         * example, a null Bundle takes up one int on the wire.
         */
        private static <T extends Parcelable> void writeNullable(Parcel dest, T value, int flags) {
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }

        /**
         * Any nonzero flag is treated as present. When the flag is 0 nothing more is read, so the
         * next field starts right after the flag. Each call must match one writeNullable on the
         * sending side, and callers cast the result to the expected type.
         */
        private static <T> T readNullable(Parcel src, Parcelable.Creator<T> creator) {
            if (src.readInt() != 0) {
                return creator.createFromParcel(src);
            }
            return null;
        }
    }

    /**
     * The request may be null, because it travels behind a presence flag.
     */
    void connect(IMediaController caller, int seq, ParcelImpl connectionRequest) throws RemoteException;

    void prepare(IMediaController caller, int seq) throws RemoteException;

    void setPosition(IMediaController caller, int seq, int mediaItemIndex, int positionMs) throws RemoteException;

    void setVolumeTo(IMediaController caller, int seq, int index, int flags) throws RemoteException;

    void skipForward(IMediaController caller, int seq) throws RemoteException;

    void skipBackward(IMediaController caller, int seq) throws RemoteException;

    void pause(IMediaController caller, int seq) throws RemoteException;

    void rewind(IMediaController caller, int seq) throws RemoteException;

    void play(IMediaController caller, int seq) throws RemoteException;

    void stop(IMediaController caller, int seq) throws RemoteException;

    void fastForward(IMediaController caller, int seq) throws RemoteException;

    /**
     * The position here is a long; setPosition's positionMs is an int.
     */
    void seekTo(IMediaController caller, int seq, long pos) throws RemoteException;

    void sendCustomCommand(IMediaController caller, int seq, ParcelImpl command, Bundle args) throws RemoteException;

    void setMediaItem(IMediaController caller, int seq, String mediaId, ParcelImpl mediaItem) throws RemoteException;

    void setPlaybackSpeed(IMediaController caller, int seq, float speed) throws RemoteException;

    /**
     * The playlist crosses the wire as a String list, which arrives as null when null was written.
     */
    void setPlaylistIds(IMediaController caller, int seq, List<String> playlist, ParcelImpl metadata) throws RemoteException;

    void setMediaId(IMediaController caller, int seq, String mediaId) throws RemoteException;

    void setPlaybackParams(IMediaController caller, int seq, ParcelImpl params) throws RemoteException;

    void setRating(IMediaController caller, int seq, int ratingType, String mediaUri) throws RemoteException;

    void setCurrentMediaItemIndex(IMediaController caller, int seq, int index) throws RemoteException;

    void setRatingWithId(IMediaController caller, int seq, int ratingType, String mediaId) throws RemoteException;

    void setRepeatMode(IMediaController caller, int seq, int repeatMode) throws RemoteException;

    void skipToNext(IMediaController caller, int seq) throws RemoteException;

    void skipToPrevious(IMediaController caller, int seq) throws RemoteException;

    void setVolume(IMediaController caller, int seq, int volume) throws RemoteException;

    void setAudioVolume(IMediaController caller, int seq, int value) throws RemoteException;

    void setPlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata) throws RemoteException;

    void setAudioAttributes(IMediaController caller, int seq, ParcelImpl attributes) throws RemoteException;

    void setMediaItemId(IMediaController caller, int seq, String mediaId) throws RemoteException;

    /**
     * The argument order here is the order of the fields on the wire: mediaId, index, flags,
     * mediaItem.
     */
    void addPlaylistItem(IMediaController caller, int seq, String mediaId, int index, int flags, ParcelImpl mediaItem) throws RemoteException;

    void sendCustomCommandAsync(IMediaController caller, int seq, String action, ParcelImpl args) throws RemoteException;

    void replacePlaylistItem(IMediaController caller, int seq, String mediaId, int index, int flags, ParcelImpl mediaItem) throws RemoteException;

    void setSessionExtras(IMediaController caller, int seq, String callingPackage, ParcelImpl extras) throws RemoteException;

    void setMediaUri(IMediaController caller, int seq, String uri) throws RemoteException;

    void setSurface(IMediaController caller, int seq, Surface surface) throws RemoteException;

    void setSurfaceParams(IMediaController caller, int seq, ParcelImpl params) throws RemoteException;

    void setPlaylist(IMediaController caller, int seq, ParcelImpl playlist) throws RemoteException;

    void setShuffleMode(IMediaController caller, int seq, int repeatMode, int shuffleMode) throws RemoteException;

    /**
     * The Uri and the extras may each be null on their own, since each carries its own presence
     * flag.
     */
    void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) throws RemoteException;

    // Default implementation that no-ops all remote calls.
    class DefaultImpl implements IMediaSession {
        /**
         * A DefaultImpl has no binder behind it, so code that calls asBinder on one gets null and
         * must not send it across.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * Every method of DefaultImpl returns at once without reading its arguments or throwing,
         * even though each declares RemoteException.
         */
        public void connect(IMediaController callback, int seq, ParcelImpl connectionRequest) throws RemoteException {

        }

        public void prepare(IMediaController caller, int seq) throws RemoteException {

        }

        public void setPosition(IMediaController caller, int seq, int mediaItemIndex, int positionMs) throws RemoteException {

        }

        public void setVolumeTo(IMediaController caller, int seq, int index, int flags) throws RemoteException {

        }

        public void skipForward(IMediaController caller, int seq) throws RemoteException {

        }

        public void skipBackward(IMediaController caller, int seq) throws RemoteException {

        }

        public void pause(IMediaController caller, int seq) throws RemoteException {

        }

        public void rewind(IMediaController caller, int seq) throws RemoteException {

        }

        public void play(IMediaController caller, int seq) throws RemoteException {

        }

        public void stop(IMediaController caller, int seq) throws RemoteException {

        }

        public void fastForward(IMediaController caller, int seq) throws RemoteException {

        }

        public void seekTo(IMediaController caller, int seq, long pos) throws RemoteException {

        }

        public void sendCustomCommand(IMediaController caller, int seq, ParcelImpl command, Bundle args) throws RemoteException {

        }

        public void setMediaItem(IMediaController caller, int seq, String mediaId, ParcelImpl mediaItem) throws RemoteException {

        }

        public void setPlaybackSpeed(IMediaController caller, int seq, float speed) throws RemoteException {

        }

        public void setPlaylistIds(IMediaController caller, int seq, List<String> playlist, ParcelImpl metadata) throws RemoteException {

        }

        public void setMediaId(IMediaController caller, int seq, String mediaId) throws RemoteException {

        }

        public void setPlaybackParams(IMediaController caller, int seq, ParcelImpl params) throws RemoteException {

        }

        public void setRating(IMediaController caller, int seq, int ratingType, String mediaUri) throws RemoteException {

        }

        public void setCurrentMediaItemIndex(IMediaController caller, int seq, int index) throws RemoteException {

        }

        public void setRatingWithId(IMediaController caller, int seq, int ratingType, String mediaId) throws RemoteException {

        }

        public void setRepeatMode(IMediaController caller, int seq, int repeatMode) throws RemoteException {

        }

        public void skipToNext(IMediaController caller, int seq) throws RemoteException {

        }

        public void skipToPrevious(IMediaController caller, int seq) throws RemoteException {

        }

        public void setVolume(IMediaController caller, int seq, int volume) throws RemoteException {

        }

        public void setAudioVolume(IMediaController caller, int seq, int value) throws RemoteException {

        }

        public void setPlaylistMetadata(IMediaController caller, int seq, ParcelImpl metadata) throws RemoteException {

        }

        public void setAudioAttributes(IMediaController caller, int seq, ParcelImpl attributes) throws RemoteException {

        }

        public void setMediaItemId(IMediaController caller, int seq, String mediaId) throws RemoteException {

        }

        public void addPlaylistItem(IMediaController caller, int seq, String mediaId, int index, int flags, ParcelImpl mediaItem) throws RemoteException {

        }

        public void sendCustomCommandAsync(IMediaController caller, int seq, String action, ParcelImpl args) throws RemoteException {

        }

        public void replacePlaylistItem(IMediaController caller, int seq, String mediaId, int index, int flags, ParcelImpl mediaItem) throws RemoteException {

        }

        public void setSessionExtras(IMediaController caller, int seq, String callingPackage, ParcelImpl extras) throws RemoteException {

        }

        public void setMediaUri(IMediaController caller, int seq, String uri) throws RemoteException {

        }

        public void setSurface(IMediaController caller, int seq, Surface surface) throws RemoteException {

        }

        public void setSurfaceParams(IMediaController caller, int seq, ParcelImpl params) throws RemoteException {

        }

        public void setPlaylist(IMediaController caller, int seq, ParcelImpl playlist) throws RemoteException {

        }

        public void setShuffleMode(IMediaController caller, int seq, int repeatMode, int shuffleMode) throws RemoteException {

        }

        /**
         * Like the others, it ignores uri and extras, so a DefaultImpl used as a session gives no
         * sign that a call was dropped.
         */
        public void playFromUri(IMediaController caller, int seq, Uri uri, Bundle extras) throws RemoteException {

        }
    }
}
