/*
 * Keeps a java.nio TCP connection to a push server and turns its bytes into MsgPacket events for
 * one listener. connect tries each port in turn and fires ConnectEvent on success. read blocks on
 * the selector and passes chunks to assembleDataPacket, which splits them into frames of a 5-byte
 * header plus body. Any failure calls destroy and fires BrokenPipeEvent, leaving reconnection to
 * the listener. needRead is shared by the read loop and writePacket, and tick writes from another
 * thread.
 */
package com.tortemex.ipush.client;

import android.util.Log;

import com.tortemex.ipush.client.event.BrokenPipeEvent;
import com.tortemex.ipush.client.event.ConnectEvent;
import com.tortemex.ipush.client.event.DataReadEvent;
import com.tortemex.ipush.client.event.IEvent;
import com.tortemex.ipush.client.event.IEventListener;
import com.tortemex.ipush.protocol.BinaryProtocol;
import com.tortemex.ipush.protocol.exception.ProtocolException;
import com.tortemex.ipush.protocol.model.MsgPacket;
import com.tortemex.ipush.protocol.stream.AutoExtendingBufferReadStream;
import com.tortemex.ipush.protocol.util.MsgConvertHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class DataClient {

	private static final String TAG = "DataClient";

	private SocketChannel sockChannel;

	private Selector selector;

	private IEventListener listener;

	private String host;

	private int[] port;

	/**
	 * While false, both the read loop and writePacket close the connection instead of doing I/O.
	 */
	private boolean needRead = true;

	public DataClient(IEventListener listener, String host, int[] port) {
		this.listener = listener;
		this.host = host;
		this.port = port;
	}

	private void init(int portNumber) throws Exception {

		this.sockChannel = SocketChannel.open();

		// Connects in blocking mode with a 10 second timeout; register below requires non-blocking
		// mode, so configureBlocking must come first.
		sockChannel.socket().connect(new InetSocketAddress(host, portNumber), 10000);

		sockChannel.configureBlocking(false);

		this.selector = Selector.open();

		sockChannel.register(selector, SelectionKey.OP_READ);

		IEvent event = new ConnectEvent(this);
		this.listener.handleEvent(event);

	}

	public void connect() {
		// An empty port array skips straight to BrokenPipeEvent.
		for (int i = 0; i < this.port.length; i++) {
			try {
				init(this.port[i]);
				Log.d(TAG, "Connection success.port=" + this.port[i]);
				// 如果连接成功则返回
				return;
			} catch (Exception ex) {
				Log.w(TAG, "Connection failed.port=" + this.port[i] + "." + ex.getMessage());
				// Closes the partly opened channel and selector before the next port is tried.
				destroy();
			} catch (Error er) {
				Log.w(TAG, "Connection failed(FATAL EXCEPTION).port=" + this.port[i] + "."
						+ er.getMessage());
				destroy();
			}
		}

		// 如果通过端口连接都无法连接，则通知管道已经损坏
		// 触发 BrokenPipeEvent
		IEvent pipeEvent = new BrokenPipeEvent(this);
		this.listener.handleEvent(pipeEvent);

	}
	
	/**
	 * 发送数据包
	 * 
	 * @param packet
	 */
	public void writePacket(MsgPacket packet) {
		if (needRead) {
			try {
				byte[] msg = MsgConvertHelper.getInstance().encode(packet);
				ByteBuffer buf = ByteBuffer.wrap(msg);
				sockChannel.write(buf);
			} catch (Exception ex) {
				Log.w(TAG, "Exception(write)." + ex.getMessage());
				Log.d(TAG, "Notify listener to reconnect.");
	
				// Encoding errors also land here and tear the connection down.
				destroy();
				// 触发 BrokenPipeEvent
				IEvent pipeEvent = new BrokenPipeEvent(this);
				this.listener.handleEvent(pipeEvent);
			}
		}else {
			// After stopReading, a write closes the connection and fires no event.
			destroy();
		}
	}

	public void read() {
		try {
			// 这里是阻塞的
			// needRead 充当了 __signal __
			while (selector.select() > 0) {
				// The flag is checked only after select returns, so stopReading takes effect at
				// the next readiness. A select returning 0 ends the loop without any event.
				if (!needRead) {//暂停读
					destroy();
					return;
				}
				Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = iter.next();
					if (key.isReadable()) {
						// Receive the data;
						ByteBuffer buf = ByteBuffer.allocate(1024);
						SocketChannel sc = (SocketChannel) key.channel();
						sc.configureBlocking(false);// 设置为非阻塞模式
						// A read of 0 bytes is skipped. A read of -1 means the peer closed, and it
						// becomes an exception that the catch reports as a broken pipe.
						int readCount = sc.read(buf);// 接收数据	
						buf.flip();// 切换为读模式
						if (readCount > 0) {// 读到数据，不足5字节头部的由assembleDataPacket补读
							byte[] pkgBytes = new byte[readCount];
							buf.get(pkgBytes);
							assembleDataPacket(pkgBytes, sc);
						} else if (readCount == -1) {
							throw new Exception("readCount : " + readCount);
						}
						key.interestOps(SelectionKey.OP_READ);
					}
					// The key must leave the selected set, or the next select would report it
					// again.
					selector.selectedKeys().remove(key);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Exception(read)." + e.getMessage());
			Log.i(TAG, "Notify listener to reconnect.");

			destroy();
			// 触发 BrokenPipeEvent
			IEvent pipeEvent = new BrokenPipeEvent(this);
			this.listener.handleEvent(pipeEvent);
		}
	}

	private void assembleDataPacket(byte[] readData, SocketChannel sc)
			throws ProtocolException, IOException {
		// A read can end inside the 5-byte header; the rest of the header is read first.
		if (readData.length < 5) {
			ByteBuffer head = ByteBuffer.allocate(5);
			head.put(readData);
			// Non-blocking reads may return 0, so this loops until 5 header bytes are present.
			while (head.hasRemaining()) {
				if (sc.read(head) < 0) {
					throw new IOException("readCount : -1");
				}
			}
			readData = head.array();
		}
		// 读取包体长度字节,存放到headerBuff
		byte[] headerBuff = new byte[4];
		// Bytes 1 to 4 of the header hold the body length.
		System.arraycopy(readData, 1, headerBuff, 0, 4);
		// 创建实体对象容器,并填充
		BinaryProtocol protocol = (BinaryProtocol) new BinaryProtocol.Factory()
				.getProtocol();
		((AutoExtendingBufferReadStream) protocol.getReadStream()).fillinData(headerBuff, 0,
				4);
		// 保存完整数据包的长度
		int bodyLen = protocol.readInt();
		// This bound keeps bodyLen + 5 from overflowing.
		if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 5) {
			throw new IOException("Invalid packet length : " + bodyLen);
		}
		int packetAllLen = bodyLen + 5;

		// 粘包处理
		// 如果完整数据包长度小于读缓存的数组容量，执行decode、fireEvent，
		// 继续判断读缓存数组if结构剩余容量是否有值
		if (packetAllLen < readData.length) {
			// Example: 1024 bytes read with body length 100 make a 105-byte frame. The other 919
			// bytes recurse, and a remainder under 5 bytes goes through the header completion
			// above.
			MsgPacket packetRead = MsgConvertHelper.getInstance().decode(readData);
			fireEvent(new DataReadEvent(packetRead, this));
			// 截断数组
			byte[] nextPacket = new byte[readData.length - packetAllLen];
			System.arraycopy(readData, packetAllLen, nextPacket, 0,
					readData.length - packetAllLen);
			assembleDataPacket(nextPacket, sc);
		} else if (packetAllLen == readData.length) {
			// 如果完整数据包长度等于读缓存的数组容量，执行decode、fireEvent
			MsgPacket packetRead = MsgConvertHelper.getInstance().decode(readData);
			fireEvent(new DataReadEvent(packetRead, this));
		} else if (packetAllLen > readData.length) {
			// 如果完整数据包长度大于读缓存的数组容量，继续读取剩余数据
			ByteArrayOutputStream out = new ByteArrayOutputStream(readData.length);
			// 将第一次接收放入
			out.write(readData, 0, readData.length);
			// 判断是否读取包体完，TCP会在读取一次
			int bodyDiffCount = packetAllLen - readData.length;
			ByteBuffer chunk = ByteBuffer.allocate(1024);
			while (bodyDiffCount > 0) {
				chunk.clear();
				// Capping the read at the missing bytes keeps the next frame's bytes unread. 300
				// bytes read with body 1000 leaves 705, fetched with limit 705.
				chunk.limit(Math.min(chunk.capacity(), bodyDiffCount));
				int readCount = sc.read(chunk);// 接收剩余数据
				if (readCount < 0) {
					throw new IOException("readCount : " + readCount);
				}
				if (readCount > 0) {
					out.write(chunk.array(), 0, readCount);
					bodyDiffCount -= readCount;
				}
			}
			// 解读取完整数据包
			byte[] packet = out.toByteArray();
			MsgPacket message = MsgConvertHelper.getInstance().decode(packet);
			fireEvent(new DataReadEvent(message, this));
		}
	}

	/*
	 * 关闭channel 和 selector
	 * 
	 */
	public void destroy() {
		// Each close has its own try block, so one failure does not stop the others. The selector
		// is closed only while it is open.
		if (this.sockChannel != null) {
			try {
				Socket s = this.sockChannel.socket();
				if (s != null)
					s.close();
			} catch (Exception ex) {
				Log.w(TAG, "Exception(destroy)." + ex.getMessage());
			}

			try {
				this.sockChannel.close();
			} catch (Exception ex) {
				Log.w(TAG, "Exception(destroy)." + ex.getMessage());
			}
		}

		if (this.selector != null) {
			if (this.selector.isOpen()) {
				try {
					this.selector.close();
				} catch (Exception ex) {
					Log.w(TAG, "Exception(destroy)." + ex.getMessage());
				}
			}
		}
	}

	public void stopReading() {
		this.needRead = false;
	}

	public void startReading() {
		this.needRead = true;
	}

	public void tick() {
		// Each tick starts a new thread, so the heartbeat write can run alongside the read loop.
		TickWorker tickWorker = new TickWorker(this);
		new Thread(tickWorker).start();
	}

	private void fireEvent(IEvent event) {
		this.listener.handleEvent(event);
	}

	private static class TickWorker implements Runnable {
		final DataClient dataClient;

		TickWorker(DataClient dataClient) {
			this.dataClient = dataClient;
		}

		@Override
		public void run() {
			MsgPacket packet = new MsgPacket();
			// The heartbeat is a type 3 packet with body "0".
			packet.setMsgType((byte) 3);
			packet.setMsg("0");
			this.dataClient.writePacket(packet);
		}

	}
}
