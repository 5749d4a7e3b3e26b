/*
 * Base class for the byte streams the protocol uses. Subclasses supply read and write and may
 * override the buffer accessors, which by default report a null buffer, position 0 and -1
 * available bytes.
 */
package com.tortemex.ipush.protocol.stream;

import com.tortemex.ipush.protocol.exception.ProtocolException;

public abstract class AbstStream {
	
	abstract public int read(final byte[] buf, final int off, final int len) throws ProtocolException;
	
	public int readAvailableData(final byte[] buf, final int off, final int len) throws ProtocolException {
		
		// Calls read again and again with an offset that moves forward, adding each returned
		// count, until len bytes are filled.
		int have_read = 0,real_read = 0;
		// keep reading until the requested length has been filled
		while (have_read < len) {
			 real_read =this.read(buf, off+have_read, len-have_read);
			 have_read += real_read;
		}
		return have_read;
	}
	
	abstract public void write(final byte[] src,final int offset, final int len) throws ProtocolException;
	
	public byte[] getBuffer(){return null;}
	public int getPosition(){return 0;}
	
	public int getAvailableSpace(){
		return -1;
	}
	public void consumeBuffer(int len){}
}
