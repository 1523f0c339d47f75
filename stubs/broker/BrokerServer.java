package broker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 替身服务器：代替券商的行情与交易服务器，供测试与启动命令在本机使用。
 * 状态保存在内存中，启动时从 stubs/broker.json 读入；每个应答都由状态和请求算出，提交会改变状态。
 * 协议：每个连接上客户端写入若干帧（int 类型、int 长度、内容）后关闭输出，服务器按同样格式应答后关闭连接。
 * 交易帧（21000）的内容是首字节 0 加 UTF-8 JSON，应答内容以首字节 1 开头，其余各字节与密钥异或。
 */
public class BrokerServer {
	static final int TRADE = 21000;
	static final byte KEY = 0x5A;

	private final JSONObject state;
	private final ServerSocket server;
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Random random = new Random();

	public BrokerServer(int port) throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/broker.json")), StandardCharsets.UTF_8));
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread() {
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException closed) {
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		BrokerServer broker = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
		System.out.println("broker stand-in on port " + broker.getPort());
		Thread.currentThread().join();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(reply);
			while (true) {
				int type;
				try {
					type = in.readInt();
				} catch (EOFException end) {
					break;
				}
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				byte[] answer = answer(type, body);
				out.writeInt(type);
				out.writeInt(answer.length);
				out.write(answer);
			}
			s.getOutputStream().write(reply.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] answer(int type, byte[] body) throws JSONException {
		if (type == TRADE) {
			return scramble(trade(new JSONObject(new String(body, 1, body.length - 1, StandardCharsets.UTF_8))));
		}
		return new byte[0];
	}

	private static byte[] scramble(JSONObject packet) {
		byte[] json = packet.toString().getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[json.length + 1];
		data[0] = 1;
		for (int i = 0; i < json.length; i++) {
			data[i + 1] = (byte) (json[i] ^ KEY);
		}
		return data;
	}

	/** 交易请求：应答的功能号为请求的加一 */
	synchronized JSONObject trade(JSONObject request) throws JSONException {
		String func = request.optString("func");
		JSONObject head = request.optJSONObject("head");
		if (head == null) {
			head = new JSONObject();
		}
		JSONObject reply = new JSONObject().put("func", String.valueOf(Integer.parseInt(func) + 1))
				.put("code", 0).put("msg", "").put("head", new JSONObject()).put("rows", new JSONArray());
		try {
			if (func.equals("11100")) {
				login(head, reply);
				return reply;
			}
			JSONObject user = sessions.get(head.optString("session"));
			if (user == null) {
				throw new Refusal("请先登录交易");
			}
			if (func.equals("12300")) {
				contracts(user, head, reply);
			} else {
				throw new Refusal("不支持的功能号" + func);
			}
		} catch (Refusal refusal) {
			reply.put("code", -1).put("msg", refusal.getMessage()).put("rows", new JSONArray());
		}
		return reply;
	}

	// 11100 登录：1016 资金账号，1186 密码；应答包头 session，各行为股东账号
	private void login(JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONObject user = find(state.getJSONArray("users"), "account", required(head, "1016"));
		if (user == null || !user.getString("password").equals(required(head, "1186"))) {
			throw new Refusal("账号或密码错误");
		}
		String session = String.valueOf(1 + random.nextInt(999999999));
		sessions.put(session, user);
		reply.getJSONObject("head").put("session", session);
		reply.put("rows", user.getJSONArray("accounts"));
	}

	// 12300 现金宝合约列表；1206 起始序号、1277 条数，包头 1289 为总数
	private void contracts(JSONObject user, JSONObject head, JSONObject reply) throws JSONException {
		JSONArray all = state.getJSONArray("contracts");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user").equals(user.getString("account"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		page(mine, head, reply);
	}

	private static void page(JSONArray rows, JSONObject head, JSONObject reply) throws JSONException {
		int start = number(head.optString("1206"), 0);
		int count = number(head.optString("1277"), rows.length());
		JSONArray page = new JSONArray();
		for (int i = start; i < rows.length() && i < start + count; i++) {
			page.put(rows.get(i));
		}
		reply.getJSONObject("head").put("1289", String.valueOf(rows.length()));
		reply.put("rows", page);
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String required(JSONObject head, String key) throws Refusal {
		String value = head.optString(key, "").trim();
		if (value.length() == 0) {
			throw new Refusal("缺少字段" + key);
		}
		return value;
	}

	private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}
}
