/*
 * Holds a request as parallel arrays of frame types and bodies, or as a URL. execute blocks the
 * caller, so WindowsManager.sendRequest calls it from a worker thread. A socket request writes
 * every frame, closes its output side and reads reply frames until the server closes the
 * connection, then wraps them in a NetResponse.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.Constants;
import com.android.dazhihui.trade.data.TradeBlock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * 一次网络请求：若干帧（类型、长度、内容），经一条 TCP 连接发往服务器；或对一个网址的 HTTP GET（类型 997）。
 */
public class NetRequest {
	private final int[] types;
	private final byte[][] bodies;
	private String url;

	public NetRequest(TradeBlock[] blocks, int type, int screenId) {
		this.types = new int[blocks.length];
		this.bodies = new byte[blocks.length][];
		for (int i = 0; i < blocks.length; i++) {
			types[i] = type;
			// The block's own array is kept rather than a copy, so later changes to it alter what
			// is sent; every frame gets the same type.
			bodies[i] = blocks[i].getData();
		}
	}

	/** 行情请求：每个 ProtocolRequest 一帧，内容在此复制 */
	public NetRequest(ProtocolRequest[] requests, int screenId) {
		this.types = new int[requests.length];
		this.bodies = new byte[requests.length][];
		for (int i = 0; i < requests.length; i++) {
			types[i] = requests[i].getType();
			bodies[i] = requests[i].getBytes();
		}
	}

	public NetRequest(ProtocolRequest request, int screenId) {
		this(new ProtocolRequest[] { request }, screenId);
	}

	/** 网页请求：只取一次网址，不读应答 */
	public NetRequest(String url, int type, int screenId) {
		this(new ProtocolRequest[0], screenId);
		this.url = url;
	}

	/**
	 * 发送请求并读取应答的全部帧；连接失败时抛出 IOException，超时时抛出 SocketTimeoutException。
	 */
	public NetResponse execute(int requestId) throws IOException {
		// The same timeout applies to the connect and to each blocking read separately; for
		// example, 15 seconds gives 15000 ms for each.
		int timeout = Constants.requestTimeout * 1000;
		if (url != null) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Only the status code is fetched; the returned reply has no frames, so handlers see
			// it the same way as a failed request.
			connection.getResponseCode();
			connection.disconnect();
			return new NetResponse(requestId);
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(Constants.serverHost, Constants.serverPort), timeout);
			socket.setSoTimeout(timeout);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (int i = 0; i < types.length; i++) {
				out.writeInt(types[i]);
				// Each frame is a big-endian int type, an int length and the body, so a 10-byte
				// body takes 18 bytes.
				out.writeInt(bodies[i].length);
				out.write(bodies[i]);
			}
			out.flush();
			// Half-closing the socket tells the server the request is complete, while the input
			// side stays open for the reply.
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
