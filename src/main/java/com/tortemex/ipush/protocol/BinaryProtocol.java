/*
 * Encodes and decodes primitive values as fixed-width big-endian bytes, writing to the write
 * stream and reading from the read stream that AbstProtocol holds. Each read first asks the read
 * stream how many bytes remain and throws ProtocolException when there are too few, so nothing is
 * partly consumed. Strings go out as raw bytes with no length. Reading one needs a length from the
 * caller and the read stream's backing array and position. Factory builds instances either over
 * new auto-extending buffer streams or over streams the caller supplies.
 */
package com.tortemex.ipush.protocol;

import android.util.Log;

import com.tortemex.ipush.protocol.exception.ProtocolException;
import com.tortemex.ipush.protocol.stream.AbstStream;
import com.tortemex.ipush.protocol.stream.AutoExtendingBufferReadStream;
import com.tortemex.ipush.protocol.stream.AutoExtendingBufferWriteStream;

import java.io.UnsupportedEncodingException;

public class BinaryProtocol extends AbstProtocol {

	/**
	 * Scratch arrays for writes, one per width, reused on every call to avoid allocating;
	 * concurrent writes on one instance would overwrite each other's staged bytes.
	 */
	private byte[] byteArray = new byte[1];
	private byte[] shortArray = new byte[2];
	private byte[] intArray = new byte[4];
	private byte[] longArray = new byte[8];

	/**
	 * Separate scratch arrays for reads, so a read never overwrites bytes staged by a write.
	 */
	private byte[] byteRdArray = new byte[1];
	private byte[] shortRdArray = new byte[2];
	private byte[] intRdArray = new byte[4];
	private byte[] longRdArray = new byte[8];

	private static final String TAG = "BinaryProtocol";

	/**
	 * Package-private, so code outside this package gets instances through Factory.
	 */
	BinaryProtocol(AbstStream readStream, AbstStream writeStream) {
		super(readStream, writeStream);
	}

	public static class Factory implements ProtocolFactory {

		public AbstProtocol getProtocol() {
			// Each call builds a new pair of buffer-backed streams, so protocols returned here
			// share no buffers with each other.
			AutoExtendingBufferReadStream readTransport = new AutoExtendingBufferReadStream(
					1, 1.0);
			AutoExtendingBufferWriteStream writeTransport = new AutoExtendingBufferWriteStream(
					1, 1.0);
			return new BinaryProtocol(readTransport, writeTransport);
		}

		@Override
		public AbstProtocol getProtocol(AbstStream readTransport, AbstStream writeTransport) {
			return new BinaryProtocol(readTransport, writeTransport);
		}

	}

	@Override
	public void writeBool(boolean b) throws ProtocolException {

		// true is encoded as 0, false as 1
		byte b_flag = 1;
		if (b)
			b_flag = 0;
		writeByte(b_flag);
	}

	@Override
	public void writeByte(byte b) throws ProtocolException {

		byteArray[0] = b;
		writeStream.write(byteArray, 0, 1);

	}

	@Override
	public void writeShort(short s) throws ProtocolException {

		// High byte first: 0x1234 is written as 0x12 then 0x34; the 0xFF mask keeps only the one
		// byte taken from each shifted value.
		shortArray[0] = (byte) ((s >> 8) & 0xFF);
		shortArray[1] = (byte) (s & 0xFF);

		writeStream.write(shortArray, 0, 2);

	}

	@Override
	public void writeInt(int i) throws ProtocolException {

		intArray[0] = (byte) ((i >> 24) & 0xFF);
		intArray[1] = (byte) ((i >> 16) & 0xFF);
		intArray[2] = (byte) ((i >> 8) & 0xFF);
		intArray[3] = (byte) (i & 0xFF);

		writeStream.write(intArray, 0, 4);

	}

	@Override
	public void writeLong(long l) throws ProtocolException {

		// The same most-significant-first layout, spread over eight bytes.
		longArray[0] = (byte) ((l >> 56) & 0xFF);
		longArray[1] = (byte) ((l >> 48) & 0xFF);
		longArray[2] = (byte) ((l >> 40) & 0xFF);
		longArray[3] = (byte) ((l >> 32) & 0xFF);
		longArray[4] = (byte) ((l >> 24) & 0xFF);
		longArray[5] = (byte) ((l >> 16) & 0xFF);
		longArray[6] = (byte) ((l >> 8) & 0xFF);
		longArray[7] = (byte) (l & 0xFF);

		writeStream.write(longArray, 0, 8);

	}

	@Override
	public void writeString(String s) throws ProtocolException {

		// Only the bytes themselves are written, with no length before them, so the reader must
		// learn the length some other way and pass it to readString.
		byte[] strByte = s.getBytes();
		writeStream.write(strByte, 0, strByte.length);

	}

	@Override
	public void writeDouble(double d) throws ProtocolException {

		// The double's bit pattern travels as an eight-byte long, and readDouble turns the same
		// bits back into a double.
		writeLong(Double.doubleToLongBits(d));

	}

	@Override
	public boolean readBool() throws ProtocolException {

		byte b = readByte();
		// Only a zero byte reads as true; every other value, not just 1, reads as false.
		return b == 0;
	}

	@Override
	public byte readByte() throws ProtocolException {

		// The check runs before the read so that a short buffer gives ProtocolException rather
		// than a partial read; a stream left with the base-class getAvailableSpace of -1 always
		// fails here.
		if (readStream.getAvailableSpace() <= 0) {
        	Log.e(TAG, "Not enough byte to read.readByte()");
			throw new ProtocolException("Not enough bytes to read");
        }

		readStream.read(byteRdArray, 0, 1);

		return byteRdArray[0];
	}

	@Override
	public short readShort() throws ProtocolException {

		if (readStream.getAvailableSpace() < 2) {
			Log.e(TAG, "Not enough byte to read.readShort()");
			throw new ProtocolException("Not enough bytes to read");
		}

		readStream.read(shortRdArray, 0, 2);

		// Masking with 0xFF stops sign extension: the byte 0xFF would otherwise widen to -1 and
		// fill the high bits with ones. Bytes 0x12, 0x34 give 0x1234.
		int s = ((shortRdArray[0] & 0xFF) << 8) | (shortRdArray[1] & 0xFF);
		return (short) s;

	}

	@Override
	public int readInt() throws ProtocolException {

		if (readStream.getAvailableSpace() < 4) {
			Log.e(TAG, "Not enough byte to read.readInt()");
			throw new ProtocolException("Not enough bytes to read");
		}

		readStream.read(intRdArray, 0, 4);

		int i = ((intRdArray[0] & 0xFF) << 24) | ((intRdArray[1] & 0xFF) << 16)
				| ((intRdArray[2] & 0xFF) << 8) | (intRdArray[3] & 0xFF);
		return i;

	}

	@Override
	public long readLong() throws ProtocolException {

		if (readStream.getAvailableSpace() < 8) {
			Log.e(TAG, "Not enough byte to read.readLong()");
			throw new ProtocolException("Not enough bytes to read");
		}

		readStream.read(longRdArray, 0, 8);

		// Each byte is widened to long before shifting, because an int shift uses only the low
		// five bits of its count and would wrap for shifts of 32 or more.
		long l = (((long) longRdArray[0] & 0xFF) << 56)
				| (((long) longRdArray[1] & 0xFF) << 48)
				| (((long) longRdArray[2] & 0xFF) << 40)
				| (((long) longRdArray[3] & 0xFF) << 32)
				| (((long) longRdArray[4] & 0xFF) << 24)
				| (((long) longRdArray[5] & 0xFF) << 16)
				| (((long) longRdArray[6] & 0xFF) << 8)
				| (long) (longRdArray[7] & 0xFF);
		return l;

	}

	@Override
	public double readDouble() throws ProtocolException {

		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readString(int len) throws ProtocolException {

		// A length of zero returns null, not an empty string.
		if (len == 0) {
			return null;
		} else if (len > 0) {
			
			if (readStream.getAvailableSpace() < len) {
				Log.e(TAG, "Not enough byte to read.readString()"+".len="+len);
				throw new ProtocolException("Not enough bytes to read");
			}

			String str = null;

			try {
				// Decodes straight from the stream's backing array at its current position, and
				// only then consumes len bytes; consuming first would move the position past the
				// text.
				str = new String(readStream.getBuffer(), readStream.getPosition(),
						len, "UTF-8");
				readStream.consumeBuffer(len);
				return str;
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
				throw new ProtocolException(
						"JVM does not support UTF-8. Seems like a joke");
			}
		} else {
			// A negative length is rejected here instead of being passed on to the String
			// constructor.
			throw new ProtocolException(
					"Packaet corrupted! readString length is negative");
		}
	}

}
