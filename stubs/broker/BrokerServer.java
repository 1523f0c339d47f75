package broker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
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
import java.util.Arrays;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 替身服务器：代替券商的行情与交易服务器，供测试与启动命令在本机使用。
 * 状态保存在内存中，启动时从 stubs/broker.json 读入；每个应答都由状态和请求算出，提交会改变状态。
 * 协议：每个连接上客户端写入若干帧（int 类型、int 长度、内容）后关闭输出，服务器按同样格式应答后关闭连接。
 * 交易帧（21000）的内容是首字节 0 加 UTF-8 JSON，应答内容以首字节 1 开头，其余各字节与密钥异或。
 * 行情帧（2953/2954/2955/2963）与自选股同步帧（1902，应答也异或）的内容为依次写入的字段，高位在前，
 * 字符串为无符号短整数的字节数加 UTF-8。
 */
public class BrokerServer {
	static final int TRADE = 21000;
	static final byte KEY = 0x5A;

	/** 服务器的全部数据；测试可直接改动（如 clock、quotes） */
	public final JSONObject state;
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

	private synchronized byte[] answer(int type, byte[] body) throws JSONException, IOException {
		if (type == TRADE) {
			return scramble(trade(new JSONObject(new String(body, 1, body.length - 1, StandardCharsets.UTF_8)))
					.toString().getBytes(StandardCharsets.UTF_8));
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (type == 2955) {
			quotes(in, out);
		} else if (type == 2963) {
			time(out);
		} else if (type == 2954) {
			risk(out);
		} else if (type == 2953) {
			smsMask(in, out);
		} else if (type == 1902) {
			favourites(in, out);
			return scramble(bytes.toByteArray());
		}
		return bytes.toByteArray();
	}

	// 2955 自选股行情：short 107、排序、代码表；应答 short 107、排序、代码数、条数，每个已知代码一条记录（每包至多 50 条）
	private void quotes(DataInputStream in, DataOutputStream out) throws IOException, JSONException {
		out.writeShort(in.readShort());
		out.writeShort(in.readShort());
		int count = in.readShort();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream record = new DataOutputStream(records);
		int found = 0;
		for (int i = 0; i < count; i++) {
			JSONObject quote = find(state.getJSONArray("quotes"), "code", in.readUTF());
			if (quote == null || found == 50) {
				continue;
			}
			found++;
			int decimals = quote.getInt("decimals");
			record.writeUTF(quote.getString("code"));
			record.writeUTF(quote.getString("name"));
			record.writeByte(decimals);
			record.writeByte(quote.getInt("market"));
			record.writeInt(scaled(quote, "lastClose", decimals));
			record.writeInt(0);
			record.writeInt(scaled(quote, "price", decimals));
			record.writeInt(0);
			record.writeInt(0);
			record.writeInt(0);
			record.writeShort(0);
			record.writeInt(0);
			record.writeShort(0);
			record.writeShort(0);
			record.writeLong(0);
			record.writeLong(0);
			record.writeByte(quote.optBoolean("suspended") ? 1 : 0);
			record.writeFloat(0);
			record.writeFloat(0);
		}
		out.writeShort(count);
		out.writeShort(found);
		out.write(records.toByteArray());
	}

	private static int scaled(JSONObject quote, String key, int decimals) throws JSONException {
		return (int) Math.round(quote.getDouble(key) * Math.pow(10, decimals));
	}

	// 2963 服务器时间：应答 short 年、byte 月、日、时、分、秒，取自数据中的 clock
	private void time(DataOutputStream out) throws IOException, JSONException {
		LocalDateTime clock = LocalDateTime.parse(state.getString("clock").replace(' ', 'T'));
		out.writeShort(clock.getYear());
		out.writeByte(clock.getMonthValue());
		out.writeByte(clock.getDayOfMonth());
		out.writeByte(clock.getHour());
		out.writeByte(clock.getMinute());
		out.writeByte(clock.getSecond());
	}

	// 2954 风险提示：short 0、short 0；应答 short 0 与提示文字
	private void risk(DataOutputStream out) throws IOException, JSONException {
		out.writeShort(0);
		out.writeUTF(state.getString("risk"));
	}

	// 2953 短信预警设置：int 位掩码（1、2、4），记下后应答 int 0
	private void smsMask(DataInputStream in, DataOutputStream out) throws IOException, JSONException {
		state.put("smsMask", in.readInt());
		out.writeInt(0);
	}

	// 1902 自选股同步：首字节 0，账号、密码、int 操作（0 同步、2 下载取回代码表，1 上传取代它）、代码表；应答 int 结果、说明、代码表（异或）
	private void favourites(DataInputStream in, DataOutputStream out) throws IOException, JSONException {
		in.readByte();
		JSONObject user = find(state.getJSONArray("users"), "account", in.readUTF());
		if (user == null || !user.getString("password").equals(in.readUTF())) {
			out.writeInt(-1);
			out.writeUTF("账号或密码错误");
			out.writeShort(0);
			return;
		}
		JSONObject all = state.getJSONObject("favourites");
		if (in.readInt() == 1) {
			JSONArray codes = new JSONArray();
			for (int count = in.readShort(); count > 0; count--) {
				codes.put(in.readUTF());
			}
			all.put(user.getString("account"), codes);
		}
		JSONArray codes = all.optJSONArray(user.getString("account"));
		out.writeInt(0);
		out.writeUTF("");
		out.writeShort(codes == null ? 0 : codes.length());
		for (int i = 0; codes != null && i < codes.length(); i++) {
			out.writeUTF(codes.getString(i));
		}
	}

	private static byte[] scramble(byte[] json) {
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
			if (func.equals("12056")) {
				departments(head, reply);
				return reply;
			}
			JSONObject user = sessions.get(head.optString("session"));
			if (user == null) {
				throw new Refusal("请先登录交易");
			}
			if (func.equals("12300")) {
				contracts(user, head, reply);
			} else if (func.equals("12304")) {
				setStatus(user, head, reply);
			} else if (func.equals("12306")) {
				cancelContract(user, head, reply);
			} else if (func.equals("12308")) {
				setReserve(user, head, reply);
			} else if (func.equals("12318")) {
				reservable(user, reply);
			} else if (func.equals("11104")) {
				available(user, reply);
			} else if (func.equals("12312")) {
				reserveWithdrawal(user, head, reply);
			} else {
				throw new Refusal("不支持的功能号" + func);
			}
		} catch (Refusal refusal) {
			reply.put("code", -1).put("msg", refusal.getMessage()).put("rows", new JSONArray());
		}
		return reply;
	}

	// 11100 登录：1016 资金账号，1186 密码，1005 营业部（可空），tradeType 1 为融资融券；应答包头 session，各行为股东账号
	private void login(JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONObject user = find(state.getJSONArray("users"), "account", required(head, "1016"));
		if (user == null || !user.getString("password").equals(required(head, "1186"))) {
			throw new Refusal("账号或密码错误");
		}
		String depart = head.optString("1005");
		if (depart.length() > 0 && !depart.equals(user.getString("department"))) {
			throw new Refusal("该账号不属于所选营业部");
		}
		String accounts = head.optString("tradeType").equals("1") ? "creditAccounts" : "accounts";
		if (!user.has(accounts)) {
			throw new Refusal("该账号未开通融资融券");
		}
		String session = String.valueOf(1 + random.nextInt(999999999));
		sessions.put(session, user);
		reply.getJSONObject("head").put("session", session);
		reply.put("rows", user.getJSONArray(accounts));
	}

	// 12056 营业部列表：1203 券商代码，1295 地区；各行 1005 代码、1006 名称，包头 1289 为总数
	private void departments(JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String broker = required(head, "1203");
		String region = required(head, "1295");
		JSONArray all = state.getJSONArray("departments");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject depart = all.getJSONObject(i);
			if (depart.getString("broker").equals(broker) && depart.getString("region").equals(region)) {
				rows.put(new JSONObject().put("1005", depart.get("1005")).put("1006", depart.get("1006")));
			}
		}
		if (rows.length() == 0 && find(all, "broker", broker) == null) {
			throw new Refusal("没有券商" + broker);
		}
		page(rows, head, reply);
	}

	// 12300 现金宝合约列表；1206 起始序号、1277 条数，包头 1289 为总数
	private void contracts(JSONObject user, JSONObject head, JSONObject reply) throws JSONException {
		page(contractsOf(user), head, reply);
	}

	private JSONArray contractsOf(JSONObject user) throws JSONException {
		JSONArray all = state.getJSONArray("contracts");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user").equals(user.getString("account"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private JSONObject contract(JSONObject user, String number) throws JSONException, Refusal {
		JSONObject contract = find(contractsOf(user), "1042", number);
		if (contract == null) {
			throw new Refusal("没有合约" + number);
		}
		return contract;
	}

	private static void done(JSONObject reply, String text) throws JSONException {
		reply.put("rows", new JSONArray().put(new JSONObject().put("1208", text)));
	}

	// 12304 协议状态设置：1042 合约编号，1026 状态（0 正常，1 暂停）
	private void setStatus(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONObject contract = contract(user, required(head, "1042"));
		String status = required(head, "1026");
		if (!status.equals("0") && !status.equals("1")) {
			throw new Refusal("协议状态不正确");
		}
		contract.put("1026", status);
		done(reply, "协议状态设置成功");
	}

	// 12306 现金宝解约：1042 合约编号，解约后合约不再列出
	private void cancelContract(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONObject contract = contract(user, required(head, "1042"));
		JSONArray all = state.getJSONArray("contracts");
		for (int i = 0; i < all.length(); i++) {
			if (all.get(i) == contract) {
				all.remove(i);
			}
		}
		done(reply, "合约" + contract.getString("1042") + "解约成功");
	}

	// 12308 设置保留额度：1042 合约编号，1737 保留额度，1598 保留日期 yyyyMMdd
	private void setReserve(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONObject contract = contract(user, required(head, "1042"));
		double amount = amount(required(head, "1737"));
		String date = required(head, "1598");
		if (!date.matches("\\d{8}")) {
			throw new Refusal("保留日期不正确");
		}
		contract.put("1737", String.format("%.2f", amount)).put("1598", date);
		done(reply, "保留额度设置成功");
	}

	// 12318 可预约取款的产品：状态正常的合约，1287 为以字符 0x02 分隔的可预约日期（数据中以逗号分隔）
	private void reservable(JSONObject user, JSONObject reply) throws JSONException {
		JSONArray mine = contractsOf(user);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject contract = mine.getJSONObject(i);
			if (contract.getString("1026").equals("0")) {
				rows.put(new JSONObject().put("1090", contract.get("1090")).put("1036", contract.get("1090"))
						.put("1091", contract.get("1091")).put("1800", contract.get("1800")).put("1287", contract.getString("dates").replace(',', (char) 2)));
			}
		}
		reply.getJSONObject("head").put("1289", String.valueOf(rows.length()));
		reply.put("rows", rows);
	}

	// 11104 可取金额：1078 为账户可用资金
	private void available(JSONObject user, JSONObject reply) throws JSONException {
		reply.put("rows", new JSONArray().put(new JSONObject().put("1078", user.getString("cash"))));
	}

	// 12312 预约取款：1026 为 0 新增、1 修改；1090 产品代码，1287 日期，1800 预约方式，1192 金额。预约的金额从可用资金中扣除
	private void reserveWithdrawal(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String product = required(head, "1090");
		String date = required(head, "1287");
		double amount = amount(required(head, "1192"));
		double cash = Double.parseDouble(user.getString("cash"));
		JSONArray reservations = state.getJSONArray("reservations");
		if (required(head, "1026").equals("1")) {
			for (int i = 0; i < reservations.length(); i++) {
				JSONObject reservation = reservations.getJSONObject(i);
				if (reservation.getString("user").equals(user.getString("account"))
						&& reservation.getString("1090").equals(product) && reservation.getString("1287").equals(date)) {
					double old = reservation.getDouble("1192");
					if (amount > cash + old) {
						throw new Refusal("取款金额超过可取金额");
					}
					reservation.put("1192", amount);
					user.put("cash", String.format("%.2f", cash + old - amount));
					done(reply, "修改预约成功");
					return;
				}
			}
			throw new Refusal("没有" + date + "的预约");
		}
		JSONArray mine = contractsOf(user);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject contract = mine.getJSONObject(i);
			if (contract.getString("1090").equals(product) && contract.getString("1026").equals("0")) {
				if (!Arrays.asList(contract.getString("dates").split(",")).contains(date)) {
					throw new Refusal(date + "不可预约");
				}
				if (amount > cash) {
					throw new Refusal("取款金额超过可取金额");
				}
				reservations.put(new JSONObject().put("user", user.getString("account")).put("1090", product)
						.put("1287", date).put("1800", head.optString("1800")).put("1192", amount));
				user.put("cash", String.format("%.2f", cash - amount));
				done(reply, "预约取款成功");
				return;
			}
		}
		throw new Refusal("产品" + product + "不可预约");
	}

	private static double amount(String text) throws Refusal {
		try {
			double amount = Double.parseDouble(text);
			if (amount > 0) {
				return amount;
			}
		} catch (NumberFormatException e) {
		}
		throw new Refusal("金额不正确");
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
