package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side control for Google orders talking to the server through the given client.
 * Request: code 0, logon, purchase state (ordinal, -1 for none), order id, product id,
 * notification id, purchase time, developer payload. Reply: success flag, then an error message
 * when it is false.
 */
public class GoogleClientControl implements GoogleControl {

	private IOClient client;

	public GoogleClientControl(IOClient client) {
		this.client = client;
	}

	@Override
	public void handle(Logon logon, GoogleOrder googleOrder) throws GoogleException, IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			// Code 0 selects the Google order request on the server.
			output.writeByte((byte)0);
			LogonIO.write(output, logon);
			// Sends -1 when the state is null, since a null enum has no ordinal.
			output.writeInt((googleOrder.getPurchaseState() == null) ? -1 : googleOrder.getPurchaseState().ordinal());
			output.writeString(googleOrder.getOrderId());
			output.writeString(googleOrder.getProductId());
			output.writeString(googleOrder.getNotificationId());
			output.writeLong(googleOrder.getPurchaseTime());
			output.writeString(googleOrder.getDeveloperPayload());
			// Closing the output ends the request before the reply is read.
			output.close();

			Input input = channel.getInput();
			if (!input.readBool()) {
				// After a false flag the server sends the reason as a string.
				throw new GoogleException(input.readString());
			}
		}
		finally {
			// Runs on every path, a refusal included.
			IOUtil.closeResource(channel);
		}
	}

}
