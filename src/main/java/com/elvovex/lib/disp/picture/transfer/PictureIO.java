/*
 * Serializes a Picture by tagging its subclass with one byte, then writing only that subclass's
 * single field; read switches on the tag to rebuild it. Tag 0 and any unknown tag read back as
 * null. The id is never written, so a picture that is read back has id 0.
 */
package com.elvovex.lib.disp.picture.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;

import java.io.IOException;

/**
 * Writes and reads a picture: a kind byte (0 none, 1 remote, 2 local) followed by the remote
 * picture's path or the local picture's bytes.
 */
public final class PictureIO {

	private PictureIO() {
	}

	public static void write(Output output, Picture picture) throws IOException {
		// instanceof is false for null, so a null picture falls through to tag 0 with nothing
		// after it.
		if (picture instanceof RemotePicture) {
			output.writeByte((byte)1);
			output.writeString(((RemotePicture)picture).getPath());
		} else if (picture instanceof LocalPicture) {
			output.writeByte((byte)2);
			output.writeBytes(((LocalPicture)picture).getPayload());
		} else {
			output.writeByte((byte)0);
		}
	}

	public static Picture read(Input input) throws IOException {
		switch (input.readByte()) {
			case 1:
				RemotePicture remote = new RemotePicture();
				remote.setPath(input.readString());
				return remote;
			case 2:
				LocalPicture local = new LocalPicture();
				local.setPayload(input.readBytes());
				return local;
			default:
				return null;
		}
	}

}
