/*
 * STAND-IN for a Korean app store's licence service (ARM), which no registry serves. It is not
 * the store's code: an AIDL-style interface whose Stub is itself the service. It never grants a
 * licence: executeArm always answers REFUSED, so LoadActivity shows its licence error.
 */
package com.skt.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IArmService extends IInterface {

	/**
	 * Checks the licence of the application; 0x01 grants it, any other answer refuses it.
	 */
	int executeArm(String aid) throws RemoteException;

	/** The binder side of the service; in this stand-in it is the service itself. */
	class Stub extends Binder implements IArmService {

		/** The answer of this stand-in: the licence is not granted. */
		public static final int REFUSED = 0xF0000000;

		private static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind a bound binder; with this stand-in that is always the refusing one.
		 */
		public static IArmService asInterface(IBinder binder) {
			IInterface local = (binder == null) ? null : binder.queryLocalInterface(DESCRIPTOR);
			// Unlike generated AIDL code, a null or remote binder gets a new refusing Stub.
			return (local instanceof IArmService) ? (IArmService) local : new Stub();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int executeArm(String aid) {
			return REFUSED;
		}
	}
}
