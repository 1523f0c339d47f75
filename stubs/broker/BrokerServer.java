/*
 * A daemon thread accepts loopback connections and hands each one to serve. serve reads frames
 * until the client closes its output, buffers every answer, and writes them back in one block
 * before the socket closes. The synchronized answer method chooses a handler by frame type and
 * returns an empty body for a type it does not handle. trade then chooses a handler by the func
 * string, and each handler rejects a request by throwing Refusal, which trade turns into code -1
 * with no rows. Orders, transfers and limit queries all go through deal, which works out the
 * largest allowed quantity from cash, holdings and margin contracts in state. When given a
 * quantity, deal applies it to cash and holdings at once, while owed and open keep the margin list
 * up to date.
 */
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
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
			JSONObject quote = find(state.getJSONArray("quotes"), "1036", in.readUTF());
			if (quote == null || found == 50) {
				continue;
			}
			found++;
			int decimals = quote.getInt("3801");
			record.writeUTF(quote.getString("1036"));
			record.writeUTF(quote.getString("1037"));
			record.writeByte(decimals);
			record.writeByte(quote.getInt("1021"));
			record.writeInt(scaled(quote, "1178", decimals));
			record.writeInt(0);
			record.writeInt(scaled(quote, "1181", decimals));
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
				reservable(user, head, reply);
			} else if (func.equals("11104")) {
				available(user, reply);
			} else if (func.equals("12312")) {
				reserveWithdrawal(user, head, reply);
			} else if (func.equals("11102")) {
				quote(head, reply);
			} else if (func.equals("11110")) {
				maxBuy(user, head, reply);
			} else if (func.equals("12130")) {
				holding(user, head, reply);
			} else if (func.equals("12124")) {
				marginLimit(user, head, reply);
			} else if (func.equals("12128")) {
				marginContracts(user, head, reply);
			} else if (func.equals("12134")) {
				order(user, head, reply);
			} else if (func.equals("12150")) {
				transfer(user, head, reply);
			} else if (func.equals("12026")) {
				marginOrder(user, head, reply);
			} else if (func.equals("12594")) {
				pairedAccounts(user, reply);
			} else if (func.equals("12596")) {
				movable(user, head, reply);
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
	private void reservable(JSONObject user, JSONObject head, JSONObject reply) throws JSONException {
		JSONArray mine = contractsOf(user);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject contract = mine.getJSONObject(i);
			if (contract.getString("1026").equals("0")) {
				rows.put(new JSONObject().put("1090", contract.get("1090")).put("1036", contract.get("1090"))
						.put("1091", contract.get("1091")).put("1800", contract.get("1800")).put("1287", contract.getString("dates").replace(',', (char) 2)));
			}
		}
		page(rows, head, reply);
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
		double cash = user.getDouble("cash");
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
					user.put("cash", fixed(cash + old - amount, 2));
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
				user.put("cash", fixed(cash - amount, 2));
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

	static final String[] BUY = { "1156", "1157", "1158", "1160", "1161" };
	static final String[] SELL = { "1167", "1168", "1169", "1170", "1171" };

	// 11102 行情：1036 代码；有此代码的每个市场一行：1021 市场，1037 名称，3801 价格小数位，1181 最新，1178 昨收，
	// 1172/1173 涨停/跌停（昨收上下一成），五档买价 BUY、卖价 SELL（最新价上下逐档一个最小价位），买量 1151-1155、卖量 1162-1166（股）
	private void quote(JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String code = required(head, "1036");
		JSONArray quotes = state.getJSONArray("quotes");
		JSONArray rows = reply.getJSONArray("rows");
		for (int i = 0; i < quotes.length(); i++) {
			JSONObject row = new JSONObject(quotes.getJSONObject(i).toString());
			if (!row.getString("1036").equals(code)) {
				continue;
			}
			int decimals = row.getInt("3801");
			double latest = row.getDouble("1181");
			double prev = row.getDouble("1178");
			double tick = Math.pow(10, -decimals);
			row.put("1172", fixed(prev * 1.1, decimals)).put("1173", fixed(prev * 0.9, decimals));
			for (int level = 0; level < 5; level++) {
				row.put(BUY[level], fixed(latest - level * tick, decimals)).put(SELL[level], fixed(latest + (level + 1) * tick, decimals));
				row.put(String.valueOf(1151 + level), String.valueOf(row.getInt("volume") * (level + 1)));
				row.put(String.valueOf(1162 + level), String.valueOf(row.getInt("volume") * (5 - level)));
			}
			row.remove("volume");
			rows.put(row);
		}
		if (rows.length() == 0) {
			throw new Refusal("证券代码" + code + "不存在");
		}
	}

	// 11110 可买数量：1019 股东账号，1036 代码，1041 价格；应答 1061 可用资金按价格可买的股数（整手）
	private void maxBuy(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		reply.getJSONArray("rows").put(new JSONObject().put("1061", String.valueOf(deal(user, head, "B", -1))));
	}

	// 12130 持仓（可卖数量）：1019 股东账号，1036 代码，1206/1277 起始与条数；各行 1036、1061 可卖数量
	private void holding(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		JSONArray rows = new JSONArray().put(new JSONObject().put("1036", head.optString("1036")).put("1061", String.valueOf(deal(user, head, "S", -1))));
		page(rows, head, reply);
	}

	// 12124 信用交易的最大数量：1019 股东账号，1036 代码，1041 价格，1026 业务（1 融资买入 2 融券卖出 3 卖券还款 4 买券还券
	// 5 现券还券 6 直接还款，7 担保品转入、8 转出：都是 1019 账号的持股），1221 合约编号；应答 1462 最大数量，1463 应还金额（3、6）或应还数量（4、5）
	private void marginLimit(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String op = required(head, "1026");
		op = op.equals("7") || op.equals("8") ? "O" : op;
		long limit = deal(user, head, op, -1);
		double owed = owed(account(user, head), op, head.optString("1036"), head.optString("1221"), 0);
		reply.getJSONArray("rows").put(new JSONObject().put("1462", String.valueOf(limit)).put("1463", amount(op, owed)));
	}

	// 12128 未了结的信用合约：1019 股东账号，1026 1 融资合约、2 融券合约；各行 1221 合约编号，1036 代码，1037 名称，1463 未还金额或数量
	private void marginContracts(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String account = account(user, head).getString("1019");
		String kind = required(head, "1026");
		JSONArray all = state.getJSONArray("margin");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("1019").equals(account) && all.getJSONObject(i).getString("1026").equals(kind)) {
				mine.put(all.getJSONObject(i));
			}
		}
		page(mine, head, reply);
	}

	// 12134 担保品买卖：1026 0 买入、1 卖出，1019，1036，1041 价格，1040 数量；应答 1042 合同号
	private void order(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		record(user, head, reply, head.optString("1026").equals("0") ? "B" : head.optString("1026").equals("1") ? "S" : "");
	}

	// 12150 担保品划转：1026 1 划入、2 划出，1019 信用账号，1036，1040 数量，1661 普通账号（股份从它划入、划出到它）；应答 1042 合同号
	private void transfer(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String op = head.optString("1026").equals("1") ? "I" : head.optString("1026").equals("2") ? "O" : "";
		String normalAccount = head.optString("1661");
		// 没有 1661 时是同市场的普通账号（12594 所列的）
		if (normalAccount.length() == 0) {
			JSONObject paired = find(marginAccounts(user, false), "1021", account(user, head).getString("1021"));
			normalAccount = paired == null ? "" : paired.getString("1019");
		}
		JSONObject normal = new JSONObject(head.toString()).put("1019", normalAccount);
		String other = op.equals("I") ? "O" : "I";
		long quantity = number(head.optString("1040"), 0);
		// 普通账号一方先查，两方都可以才成交
		long limit = deal(user, normal, other, -1);
		if (quantity > limit) {
			throw new Refusal("委托数量超过最大可委托数量" + limit);
		}
		record(user, head, reply, op);
		deal(user, normal, other, quantity);
	}

	// 12594 融资融券的普通股东账号（与信用账号同市场的）：各行 1020 客户号、1016 资金账号（都是登录账号），1021，1019，1059 席位号
	private void pairedAccounts(JSONObject user, JSONObject reply) throws JSONException, Refusal {
		JSONArray accounts = marginAccounts(user, false);
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			reply.getJSONArray("rows").put(new JSONObject().put("1020", user.get("account")).put("1016", user.get("account"))
					.put("1021", account.get("1021")).put("1019", account.get("1019")).put("1059", state.getJSONObject("seats").get(account.getString("1021"))));
		}
	}

	// 12596 可划转的证券（担保品划转的表格）：1552 0 转入（普通账号的持股）、1 转出（信用账号的持股），1036 代码（空为全部）；各行 1036，
	// 1037 名称，1060 股份余额、1061 可划转数量（都是持股），1181 最新价，1178 昨收，1065 参考市值，1021，1059 席位号，1016 资金账号，1019
	private void movable(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		String direction = required(head, "1552");
		if (!direction.equals("0") && !direction.equals("1")) {
			throw new Refusal("划转方向不正确");
		}
		JSONArray accounts = marginAccounts(user, direction.equals("1"));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			JSONObject held = state.getJSONObject("holdings").optJSONObject(account.getString("1019"));
			for (Iterator<String> codes = held == null ? null : held.keys(); codes != null && codes.hasNext();) {
				String code = codes.next();
				JSONObject quote = quoteOf(code, account.getString("1021"));
				if (held.getLong(code) > 0 && quote != null && (head.optString("1036").length() == 0 || head.optString("1036").equals(code))) {
					rows.put(new JSONObject().put("1036", code).put("1037", quote.get("1037")).put("1060", held.get(code)).put("1061", held.get(code))
							.put("1181", quote.get("1181")).put("1178", quote.get("1178")).put("1065", fixed(held.getLong(code) * quote.getDouble("1181"), 2))
							.put("1021", account.get("1021")).put("1059", state.getJSONObject("seats").get(account.getString("1021")))
							.put("1016", user.get("account")).put("1019", account.get("1019")));
				}
			}
		}
		page(rows, head, reply);
	}

	/** 用户的信用账号（credit），或与信用账号同市场的普通账号；未开通融资融券时拒绝 */
	private static JSONArray marginAccounts(JSONObject user, boolean credit) throws JSONException, Refusal {
		JSONArray creditAccounts = user.optJSONArray("creditAccounts");
		if (creditAccounts == null) {
			throw new Refusal("该账号未开通融资融券");
		}
		JSONArray all = credit ? creditAccounts : user.getJSONArray("accounts");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (find(creditAccounts, "1021", all.getJSONObject(i).getString("1021")) != null) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	// 12026 信用委托：1026 业务（同 12124），1019，1036，1041 价格，1040 数量，1221 合约编号；应答 1042 合同号
	private void marginOrder(JSONObject user, JSONObject head, JSONObject reply) throws JSONException, Refusal {
		record(user, head, reply, head.optString("1026"));
	}

	/** 按业务 op 成交数量 1040（见 deal），记下委托，应答 1042 新的合同号 */
	private void record(JSONObject user, JSONObject head, JSONObject reply, String op) throws JSONException, Refusal {
		long quantity = number(head.optString("1040"), 0);
		if (quantity <= 0) {
			throw new Refusal("委托数量须大于0");
		}
		deal(user, head, op, quantity);
		JSONArray orders = state.getJSONArray("orders");
		String number = String.valueOf(100001 + orders.length());
		orders.put(new JSONObject(head.toString()).put("1042", number));
		reply.getJSONArray("rows").put(new JSONObject().put("1042", number).put("1208", "委托已受理"));
	}

	/**
	 * 业务 op 的最大数量（由资金、持仓、价格与合约算出）；quantity >= 0 时按此数量成交：改变资金、持仓与合约。
	 * 请求字段：1019 股东账号，1036 代码（须在账号的市场上），1041 价格（用到时须大于 0），1221 指定的合约编号。
	 */
	private long deal(JSONObject user, JSONObject head, String op, long quantity) throws JSONException, Refusal {
		if (op.length() != 1 || !"BSIO123456".contains(op)) {
			throw new Refusal("不支持的业务" + op);
		}
		JSONObject account = account(user, head);
		String code = required(head, "1036");
		JSONObject quote = quoteOf(code, account.getString("1021"));
		if (quote == null) {
			throw new Refusal("证券代码" + code + "不存在");
		}
		double price = 0;
		try {
			price = Double.parseDouble(head.optString("1041"));
		} catch (NumberFormatException e) {
		}
		// 价格用于按资金算数量（B、1、2、4）和成交金额（再加 S、3）
		if (!(price > 0) && (quantity >= 0 ? "BS1234" : "B124").contains(op)) {
			throw new Refusal("委托价格不能为0");
		}
		double cash = user.getDouble("cash");
		JSONObject held = state.getJSONObject("holdings").optJSONObject(account.getString("1019"));
		if (held == null) {
			held = new JSONObject();
			state.getJSONObject("holdings").put(account.getString("1019"), held);
		}
		long hold = held.optLong(code);
		String serial = head.optString("1221");
		double owed = owed(account, op, code, serial, 0);
		long limit;
		switch (op) {
		case "B": case "1": case "2":
			limit = (long) (cash / price / 100) * 100;
			break;
		case "S": case "O": case "3":
			limit = hold;
			break;
		case "I":
			limit = Long.MAX_VALUE;
			break;
		case "4":
			limit = Math.min((long) (cash / price / 100) * 100, (long) owed);
			break;
		case "5":
			limit = Math.min(hold, (long) owed);
			break;
		default:
			limit = (long) Math.min(cash, owed);
		}
		if (quantity < 0) {
			return limit;
		}
		if (quantity > limit) {
			throw new Refusal("委托数量超过最大可委托数量" + limit);
		}
		double value = price * quantity;
		switch (op) {
		case "B": cash -= value; hold += quantity; break;
		case "S": cash += value; hold -= quantity; break;
		case "I": hold += quantity; break;
		case "O": hold -= quantity; break;
		case "1": hold += quantity; open(account, op, quote, value); break;
		case "2": cash += value; open(account, op, quote, quantity); break;
		case "3": hold -= quantity; cash += value - owed(account, op, code, serial, value); break;
		case "4": cash -= value; owed(account, op, code, serial, quantity); break;
		case "5": hold -= quantity; owed(account, op, code, serial, quantity); break;
		default: cash -= quantity; owed(account, op, code, serial, quantity);
		}
		user.put("cash", fixed(cash, 2));
		held.put(code, hold);
		return limit;
	}

	/**
	 * 账号在业务 op 下的欠款（1、3、6：融资合约的金额）或欠券（2、4、5：本代码融券合约的数量），serial 非空时只算那个合约；
	 * repay > 0 时依次归还至多 repay（还清的合约了结），返回还了的数。
	 */
	private double owed(JSONObject account, String op, String code, String serial, double repay) throws JSONException {
		String kind = "136".contains(op) ? "1" : "2";
		double total = 0;
		JSONArray margin = state.getJSONArray("margin");
		for (int i = 0; i < margin.length(); i++) {
			JSONObject c = margin.getJSONObject(i);
			if (!c.getString("1019").equals(account.getString("1019")) || !c.getString("1026").equals(kind)
					|| (kind.equals("2") && !c.getString("1036").equals(code)) || (serial.length() > 0 && !c.getString("1221").equals(serial))) {
				continue;
			}
			double part = repay > 0 ? Math.min(c.getDouble("1463"), repay - total) : c.getDouble("1463");
			total += part;
			if (repay > 0) {
				c.put("1463", amount(kind, c.getDouble("1463") - part));
				if (c.getDouble("1463") == 0) {
					margin.remove(i--);
				}
			}
		}
		return total;
	}

	// 新开的信用合约，编号随这笔委托的合同号
	private void open(JSONObject account, String kind, JSONObject quote, double amount) throws JSONException {
		state.getJSONArray("margin").put(new JSONObject().put("1019", account.getString("1019")).put("1026", kind)
				.put("1221", "HY" + (100001 + state.getJSONArray("orders").length())).put("1036", quote.getString("1036"))
				.put("1037", quote.getString("1037")).put("1463", amount(kind, amount)));
	}

	/** 代码 code 在市场 market 上的行情，没有时为 null */
	private JSONObject quoteOf(String code, String market) throws JSONException {
		JSONArray quotes = state.getJSONArray("quotes");
		for (int i = 0; i < quotes.length(); i++) {
			JSONObject q = quotes.getJSONObject(i);
			if (q.getString("1036").equals(code) && q.getString("1021").equals(market)) {
				return q;
			}
		}
		return null;
	}

	/** 股东账号 1019，须是这个用户的（普通或信用账号） */
	private static JSONObject account(JSONObject user, JSONObject head) throws JSONException, Refusal {
		JSONObject account = find(user.getJSONArray("accounts"), "1019", required(head, "1019"));
		if (account == null && user.has("creditAccounts")) {
			account = find(user.getJSONArray("creditAccounts"), "1019", head.getString("1019"));
		}
		if (account == null) {
			throw new Refusal("股东账号不存在");
		}
		return account;
	}

	/** 金额（业务或合约种类 1、3、6）两位小数，数量（2、4、5）取整 */
	private static String amount(String op, double value) {
		return fixed(value, "136".contains(op) ? 2 : 0);
	}

	private static String fixed(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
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
