package com.elvovex.lib.base.net;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.net.http.impl.java.JavaHttpClient;

import java.io.IOException;

/**
 * A client whose channels talk to the server over HTTP: what is written to a channel's output is
 * posted as one request once its input is asked for, and the input reads the reply.
 */
public class IONetClient implements IOClient {

	private JavaHttpClient client;

	public IONetClient(JavaHttpClient client) {
		this.client = client;
	}

	//javadoc is inherited
	public IOChannel open() throws IOException {
		return new IOChannel() {
			private ByteArrayOutput output;
			private Input input;

			public Output getOutput() {
				if (output == null) {
					output = new ByteArrayOutput();
				}
				return output;
			}

			public Input getInput() throws IOException {
				if (input == null) {
					// The request is posted on the first call only; if the output was never asked
					// for, an empty body is posted.
					input = new ByteArrayInput(client.post((output != null) ? output.toByteArray() : new byte[0]));
				}
				return input;
			}

			public void close() throws IOException {
				// Only the reply is closed; the output is an in-memory buffer.
				if (input != null) {
					input.close();
				}
			}
		};
	}

}
