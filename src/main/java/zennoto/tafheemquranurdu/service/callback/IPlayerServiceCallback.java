/*
 * Defines the calls the player service makes on its client, plus the Binder plumbing that carries
 * them across processes. A client implements Stub, whose onTransact unpacks each incoming call.
 * The service holds either that Stub directly or a Proxy that packs arguments into a Parcel. Every
 * method is sent one-way, so the service returns without waiting for the client and reads no
 * reply. Both sides share the transaction codes and descriptor below, which must match.
 */
package zennoto.tafheemquranurdu.service.callback;

import android.os.IBinder;

public interface IPlayerServiceCallback extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements
			zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback {
		/**
		 * Written as the interface token by the proxy and checked by enforceInterface; also the
		 * key for queryLocalInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPlayerServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder from the same process yields the Stub itself, making calls plain Java
			// calls; otherwise a Proxy wraps the remote binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback))) {
				return ((zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback) iin);
			}
			return new zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws android.os.RemoteException {
			// Each case checks the interface token, then reads arguments in the order the proxy
			// wrote them. It returns true without writing a reply, because every call is one-way.
			switch (code) {
			// Answers a query for the interface descriptor, the one case that writes to reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_changePlayButton: {
				data.enforceInterface(DESCRIPTOR);
				this.changePlayButton();
				return true;
			}
			case TRANSACTION_changePauseButton: {
				data.enforceInterface(DESCRIPTOR);
				this.changePauseButton();
				return true;
			}
			case TRANSACTION_updateProgressBar: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.updateProgressBar(_arg0);
				return true;
			}
			case TRANSACTION_changeChapter: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.changeChapter(_arg0);
				return true;
			}
			case TRANSACTION_updateBufferingState: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.updateBufferingState(_arg0);
				return true;
			}
			case TRANSACTION_changeBufferingText: {
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints: any nonzero value is true, matching the proxy's 1 or 0.
				_arg0 = (0 != data.readInt());
				this.changeBufferingText(_arg0);
				return true;
			}
			}
			// Codes outside this list fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Forwards calls to a client living in another process through the wrapped binder.
		 */
		private static class Proxy implements
				zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void changePlayButton() throws android.os.RemoteException {
				// The Parcel comes from a pool and is recycled in finally, even when transact
				// throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY with a null reply returns without waiting, and exceptions thrown
					// in the client are not reported back.
					mRemote.transact(Stub.TRANSACTION_changePlayButton, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void changePauseButton() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_changePauseButton, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void updateProgressBar(int progress)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Arguments follow the token in the order onTransact reads them.
					_data.writeInt(progress);
					mRemote.transact(Stub.TRANSACTION_updateProgressBar, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void changeChapter(int chapter) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chapter);
					mRemote.transact(Stub.TRANSACTION_changeChapter, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void updateBufferingState(int percent)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(percent);
					mRemote.transact(Stub.TRANSACTION_updateBufferingState, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void changeBufferingText(boolean b)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Encodes the boolean as 1 or 0 for onTransact to read back.
					_data.writeInt(((b) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_changeBufferingText, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; proxy and stub must use the same
		 * numbering.
		 */
		static final int TRANSACTION_changePlayButton = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_changePauseButton = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_updateProgressBar = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_changeChapter = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_updateBufferingState = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_changeBufferingText = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	/**
	 * The service sends this when playback starts, and when polling ends without autoplay.
	 */
	public void changePlayButton() throws android.os.RemoteException;

	/**
	 * Sent by the service's pause and stop.
	 */
	public void changePauseButton() throws android.os.RemoteException;

	/**
	 * Position in milliseconds, sent about every 500 ms while playing.
	 */
	public void updateProgressBar(int progress) throws android.os.RemoteException;

	/**
	 * Carries the index playChapter has just switched to.
	 */
	public void changeChapter(int chapter) throws android.os.RemoteException;

	/**
	 * Forwards the MediaPlayer buffering percentage, 0 to 100.
	 */
	public void updateBufferingState(int percent) throws android.os.RemoteException;

	/**
	 * The service sends true when a prepare begins and false once onPrepared runs.
	 */
	public void changeBufferingText(boolean isBuffering)
			throws android.os.RemoteException;
}
