package com.tortemex.ipush.client;

import com.tortemex.ipush.protocol.model.MsgPacket;

/**
 * Sends a type-3 packet with the message "0" through the client's writePacket.
 */
class DataClient$TickWorker implements Runnable {
	final DataClient dataClient;

	DataClient$TickWorker(DataClient dataClient) {
		this.dataClient = dataClient;
	}

	@Override
	public void run() {
		MsgPacket packet = new MsgPacket();
		packet.setMsgType((byte) 3);
		packet.setMsg("0");
		this.dataClient.writePacket(packet);
	}

}
