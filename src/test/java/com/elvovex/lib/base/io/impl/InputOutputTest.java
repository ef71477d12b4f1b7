/*
 * Writes every value kind to a byte array output and reads it back in the same order through a
 * byte array input, including nulls, empty values and extremes; it then checks end-of-data
 * failures and two other inputs, one over a Buffer of objects and one over text split by bars.
 */
package com.elvovex.lib.base.io.impl;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.EOFException;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Values written to an output come back from its input in the same order, as the DAOs carry a
 * coded object through a BLOB; the buffer and string inputs read the same kinds.
 */
public class InputOutputTest {

	@Test
	public void everyValueKindSurvivesTheByteArray() throws IOException {
		ByteArrayOutput output = new ByteArrayOutput();
		output.writeString("Río | 城镇");
		// A null string and an empty one are written separately and must read back as different
		// values.
		output.writeString(null);
		output.writeString("");
		output.writeBool(true);
		output.writeByte((byte) -7);
		output.writeInt(Integer.MIN_VALUE);
		output.writeLong(Long.MAX_VALUE);
		output.writeFloat(1.5f);
		output.writeDouble(-2.25);
		output.writeBytes(new byte[] {1, 2, 3});
		output.writeBytes(null);
		output.writeBytes(new byte[] {4, 5});
		// The top bit is set, so the group's bits read back as a negative int.
		output.writeBitGroup(new BitGroup(0x80000005));
		output.writeBitGroup(null);
		output.writeDateTime(new DateTime(958521600123L));
		output.writeDateTime(null);
		output.close();

		Input input = new ByteArrayInput(output.toByteArray());
		Assert.assertEquals("Río | 城镇", input.readString());
		Assert.assertNull(input.readString());
		Assert.assertEquals("", input.readString());
		Assert.assertTrue(input.readBool());
		Assert.assertEquals(-7, input.readByte());
		Assert.assertEquals(Integer.MIN_VALUE, input.readInt());
		Assert.assertEquals(Long.MAX_VALUE, input.readLong());
		Assert.assertEquals(1.5f, input.readFloat(), 0f);
		Assert.assertEquals(-2.25, input.readDouble(), 0.0);
		Assert.assertArrayEquals(new byte[] {1, 2, 3}, input.readBytes());
		Assert.assertNull(input.readBytes());
		byte[] buffer = new byte[5];
		// The ranged readBytes reads no count, so the count 2 stored by writeBytes is read by
		// hand, and the two bytes land at offsets 1 and 2.
		Assert.assertEquals(2, input.readInt());
		input.readBytes(buffer, 1, 2);
		Assert.assertArrayEquals(new byte[] {0, 4, 5, 0, 0}, buffer);
		Assert.assertEquals(0x80000005, input.readBitGroup().getBits());
		Assert.assertNull(input.readBitGroup());
		Assert.assertEquals(958521600123L, input.readDateTime().getTimestamp());
		Assert.assertNull(input.readDateTime());
		try {
			// Every value has been read, so one more int must end in EOFException.
			input.readInt();
			Assert.fail("read past the end");
		} catch (EOFException e) {
			// expected
		}
	}

	@Test(expected = EOFException.class)
	public void aByteCountBeyondTheDataFails() throws IOException {
		ByteArrayOutput output = new ByteArrayOutput();
		// A count of 1000 followed by one byte leaves readBytes short of data.
		output.writeInt(1000);
		output.writeByte((byte) 1);
		new ByteArrayInput(output.toByteArray()).readBytes();
	}

	@Test
	public void bufferInputReadsInOrderAndThenNull() throws IOException {
		Buffer buffer = new Buffer();
		buffer.add("a");
		// A Boolean flag comes before each bit group and date time: TRUE then 6 gives bits 1 and 2
		// (binary 110), TRUE then 42 gives a timestamp of 42, and FALSE gives a null date time.
		buffer.add(Boolean.TRUE);
		buffer.add(Integer.valueOf(6));
		buffer.add(Boolean.TRUE);
		buffer.add(Long.valueOf(42L));
		buffer.add(Boolean.FALSE);
		buffer.add(new byte[] {9, 8, 7});
		BufferInput input = new BufferInput(buffer);
		Assert.assertEquals("a", input.readString());
		BitGroup group = input.readBitGroup();
		Assert.assertTrue(group.isOn(1) && group.isOn(2) && !group.isOn(0));
		Assert.assertEquals(42L, input.readDateTime().getTimestamp());
		Assert.assertNull(input.readDateTime());
		byte[] bytes = new byte[4];
		input.readBytes(bytes, 1, 3);
		Assert.assertArrayEquals(new byte[] {0, 9, 8, 7}, bytes);
		// The buffer is used up, so reading returns null instead of throwing.
		Assert.assertNull(input.readString());
	}

	@Test
	public void stringInputParsesPacketsByLength() throws IOException {
		StringInput input = new StringInput("8|3|a|b|-1|4|true|1|2|2|-3|1|7|4|true|2|-5|");
		// The first string holds the bar itself yet comes back whole, so the input does not split
		// at every bar.
		Assert.assertEquals("a|b", input.readString());
		Assert.assertNull(input.readString());
		Assert.assertTrue(input.readBool());
		Assert.assertArrayEquals(new byte[] {-3, 7}, input.readBytes());
		Assert.assertEquals(-5, input.readBitGroup().getBits());
		Assert.assertFalse(input.readBool());
	}

	@Test(expected = IOException.class)
	public void stringInputRejectsAByteCountBeyondThePackets() throws IOException {
		new StringInput("2|1|5|1|1|").readBytes();
	}

}
