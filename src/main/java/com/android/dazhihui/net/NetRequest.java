package com.android.dazhihui.net;

import com.android.dazhihui.Constants;
import com.android.dazhihui.trade.data.TradeBlock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 一次网络请求：若干帧（类型、长度、内容），经一条 TCP 连接发往服务器。
 */
public class NetRequest {
	private final int[] types;
	private final byte[][] bodies;
	private final int screenId;

	public NetRequest(TradeBlock[] blocks, int type, int screenId) {
		this.types = new int[blocks.length];
		this.bodies = new byte[blocks.length][];
		for (int i = 0; i < blocks.length; i++) {
			types[i] = type;
			bodies[i] = blocks[i].getData();
		}
		this.screenId = screenId;
	}

	public int getScreenId() {
		return screenId;
	}

	/**
	 * 发送请求并读取应答的全部帧；连接失败时抛出 IOException，超时时抛出 SocketTimeoutException。
	 */
	public NetResponse execute(int requestId) throws IOException {
		int timeout = Constants.requestTimeout * 1000;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(Constants.serverHost, Constants.serverPort), timeout);
			socket.setSoTimeout(timeout);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < types.length; i++) {
				out.writeInt(types[i]);
				out.writeInt(bodies[i].length);
				out.write(bodies[i]);
			}
			out.flush();
			socket.shutdownOutput();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			ArrayList<Integer> replyTypes = new ArrayList<Integer>();
			ArrayList<byte[]> replyBodies = new ArrayList<byte[]>();
			while (true) {
				int type;
				try {
					type = in.readInt();
				} catch (EOFException end) {
					break;
				}
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				replyTypes.add(type);
				replyBodies.add(body);
			}
			return new NetResponse(requestId, replyTypes, replyBodies);
		}
	}
}
