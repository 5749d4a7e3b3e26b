/*
 * Turns MsgPacket objects into bytes and back. It picks a message converter from the message type
 * and hands it a newly built BinaryProtocol. Encoding takes the type from getMsgType() and
 * decoding takes it from the array's first byte, and both use the same four codes. An unknown code
 * raises ProtocolException. Callers reach it through a shared instance that is created on first
 * use.
 */
package com.tortemex.ipush.protocol.util;

import com.tortemex.ipush.protocol.BinaryProtocol;
import com.tortemex.ipush.protocol.converter.AbstMsgConverter;
import com.tortemex.ipush.protocol.converter.FeedbackMsgConverter;
import com.tortemex.ipush.protocol.converter.HeartbeatMsgConverter;
import com.tortemex.ipush.protocol.converter.NotifyMsgConverter;
import com.tortemex.ipush.protocol.converter.ReportMsgConverter;
import com.tortemex.ipush.protocol.exception.ProtocolException;
import com.tortemex.ipush.protocol.model.MsgPacket;

public class MsgConvertHelper {

	private static MsgConvertHelper instance = null;
	
	private MsgConvertHelper(){}	
	
	/**
	 * The lazy creation is checked twice: the outer test skips the lock once the instance exists,
	 * and the inner test stops two threads that both saw null from each creating one.
	 */
	public static MsgConvertHelper getInstance() {
		if(instance==null){
			synchronized(MsgConvertHelper.class){
				if(instance==null){
					instance = new MsgConvertHelper();
				}
			}
		}
		return instance;
	}
	
	public byte[] encode(MsgPacket msg) throws ProtocolException {

		// A new protocol with its own buffers on every call, so separate encode and decode calls
		// share no stream state.
		BinaryProtocol binProtocol = (BinaryProtocol) (new BinaryProtocol.Factory()
				.getProtocol());
		AbstMsgConverter msgConverter;
		// 0 = notify, 2 = feedback, 1 = report status, 3 = heartbeat
		if (msg.getMsgType() == 0)
			msgConverter = new NotifyMsgConverter(binProtocol);
		else if (msg.getMsgType() == 2)
			msgConverter = new FeedbackMsgConverter(binProtocol);
		else if (msg.getMsgType() == 1)
			msgConverter = new ReportMsgConverter(binProtocol);
		else if (msg.getMsgType() == 3)
			msgConverter = new HeartbeatMsgConverter(binProtocol);
		else
			throw new ProtocolException("Can't identify packet type");

		return msgConverter.msgPacket2ByteArray(msg);

	}

	public MsgPacket decode(byte[] byteArray) throws ProtocolException {

		BinaryProtocol binProtocol = (BinaryProtocol) (new BinaryProtocol.Factory()
				.getProtocol());
		AbstMsgConverter msgConverter;
		// the first byte carries the message type
		if (byteArray[0] == 0)
			msgConverter = new NotifyMsgConverter(binProtocol);
		else if (byteArray[0] == 2)
			msgConverter = new FeedbackMsgConverter(binProtocol);
		else if (byteArray[0] == 1)
			msgConverter = new ReportMsgConverter(binProtocol);
		else if (byteArray[0] == 3)
			msgConverter = new HeartbeatMsgConverter(binProtocol);
		else
			throw new ProtocolException("Can't identify msg type");

		return msgConverter.byteArray2MsgPacket(byteArray);
	}
}
