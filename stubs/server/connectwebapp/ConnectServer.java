/*
 * Reads the lines of seed.txt into in-memory users, patients, reports and conversations, then
 * serves every request under /connectwebapp on the loopback address through one synchronized
 * handler. The handler decodes the raw query into a map and answers the ping, logout,
 * device-token, action, log and forgot-password paths without checking credentials. Any other path
 * gets 401 unless its username and password parameters match a seeded user. Users whose roles
 * contain ROLE_PATIENT see only reports with their own patientId. Search returns results ten to a
 * page, and the HTML pages call back into the app through Android.showHistory and
 * Android.redirectApp.
 */
package connectwebapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in of the connectwebapp server, on loopback, for the app's tests and tries. It answers
 * every endpoint the app calls from the seed data in seed.txt beside it, and records what the
 * app sends (logouts, device tokens, actions, logs, password resets).
 * Run: java stubs/server/connectwebapp/ConnectServer.java PORT
 */
public class ConnectServer {

	static class User {
		String name, password, firstName, roles, patientId;
		boolean mustChangePassword;
	}

	static class Report {
		long orderPk;
		String patientId, type, testName, date;
		Map<String, String> parameters = new LinkedHashMap<>();
	}

	static class Conversation {
		long id;
		String user, subject;
		boolean read;
		List<String[]> messages = new ArrayList<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String[]> patients = new LinkedHashMap<>();
	final Map<Long, Report> reports = new LinkedHashMap<>();
	final Map<Long, Conversation> conversations = new LinkedHashMap<>();

	public final List<String> logouts = Collections.synchronizedList(new ArrayList<>());
	public final List<String> actions = Collections.synchronizedList(new ArrayList<>());
	public final List<String> resetRequests = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, String> deviceTokens = Collections.synchronizedMap(new HashMap<>());
	public final Map<String, String> logs = Collections.synchronizedMap(new HashMap<>());

	private final HttpServer server;

	public ConnectServer(int port) throws Exception {
		for (String line : Files.readAllLines(new File("stubs/server/connectwebapp/seed.txt").toPath())) {
			load(line);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/connectwebapp", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds one seed record, in the seed file's form. */
	public synchronized void load(String line) {
		if (line.isBlank() || line.startsWith("#")) {
			return;
		}
		String[] f = line.split("\\|", -1);
		switch (f[0]) {
		case "user":
			User user = new User();
			user.name = f[1];
			user.password = f[2];
			user.firstName = f[3];
			user.roles = f[4];
			user.mustChangePassword = Boolean.parseBoolean(f[5]);
			user.patientId = f[6];
			users.put(user.name, user);
			break;
		case "patient":
			patients.put(f[1], new String[] { f[2], f[3] });
			break;
		case "report":
			Report report = new Report();
			report.orderPk = Long.parseLong(f[1]);
			report.patientId = f[2];
			report.type = f[3];
			report.testName = f[4];
			report.date = f[5];
			for (String parameter : f[6].split(";")) {
				if (parameter.contains("=")) {
					report.parameters.put(parameter.split("=")[0], parameter.split("=")[1]);
				}
			}
			reports.put(report.orderPk, report);
			break;
		case "conversation":
			Conversation conv = new Conversation();
			conv.id = Long.parseLong(f[1]);
			conv.user = f[2];
			conv.subject = f[3];
			conv.read = Boolean.parseBoolean(f[4]);
			conv.messages.add(new String[] { f[5], f[6], f[7] });
			conversations.put(conv.id, conv);
			break;
		case "message":
			conversations.get(Long.parseLong(f[1])).messages.add(new String[] { f[2], f[3], f[4] });
			break;
		default:
			throw new IllegalArgumentException("Unknown seed record: " + line);
		}
	}

	private synchronized void handle(HttpExchange exchange) {
		try {
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String path = exchange.getRequestURI().getPath().substring("/connectwebapp".length());
			User user = users.get(q.get("username"));
			boolean authenticated = user != null && user.password.equals(q.get("password"));
			switch (path) {
			case "/api/ping":
				send(exchange, 200, "text/plain", "OK");
				return;
			case "/api/logout":
				logouts.add(q.get("username"));
				send(exchange, 200, "text/plain", "OK");
				return;
			case "/api/uploadDeviceToken":
				deviceTokens.put(q.get("username"), q.get("deviceToken"));
				send(exchange, 200, "text/plain", "OK");
				return;
			case "/api/logAction":
				actions.add(q.get("username") + ":" + q.get("action"));
				send(exchange, 200, "text/plain", "OK");
				return;
			case "/api/sendLog":
				logs.put(q.get("username"), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(exchange, 200, "text/plain", "OK");
				return;
			case "/login/forgotPassword":
				send(exchange, 200, "text/html", page("<form action='/connectwebapp/login/forgotPassword/submit'>User name: <input name='username'/>"
						+ "<input type='submit' value='Reset Password'/></form>"));
				return;
			case "/login/forgotPassword/submit":
				if (user == null) {
					send(exchange, 200, "text/html", redirect("FAILURE", "Unknown user name. Please try again."));
				} else {
					resetRequests.add(user.name);
					send(exchange, 200, "text/html", redirect("SUCCESS", "Reset password request has been received and will be processed."));
				}
				return;
			}
			if (!authenticated) {
				send(exchange, 401, "text/plain", "Unauthorized");
				return;
			}
			switch (path) {
			case "/api/authenticate":
				send(exchange, 200, "application/json", authenticate(user));
				return;
			case "/api/search":
				send(exchange, 200, "application/json", search(user, q));
				return;
			case "/api/searchReports":
				send(exchange, 200, "application/json", reportsJson(List.of(reportOf(user, q.get("orderPk"))).stream().filter(r -> r != null).toList()));
				return;
			case "/api/downloadJPG":
				Report jpg = reportOf(user, q.get("orderPk"));
				if (jpg == null || !jpg.type.equals("JPG")) {
					send(exchange, 404, "text/plain", "No such report");
				} else {
					send(exchange, 200, "image/jpeg", jpeg(jpg));
				}
				return;
			case "/api/getHTML5LabReportSummary":
				Report summary = reportOf(user, q.get("orderPk"));
				send(exchange, summary == null ? 404 : 200, "text/html", summary == null ? "No such report" : summary(summary));
				return;
			case "/api/getHTML5LabReportHistory":
				send(exchange, 200, "text/html", history(user, q));
				return;
			case "/api/changePassword":
				send(exchange, 200, "text/html", page("<form action='/connectwebapp/api/changePassword/submit'>"
						+ "<input type='hidden' name='username' value='" + user.name + "'/><input type='hidden' name='password' value='" + user.password + "'/>"
						+ "New password: <input type='password' name='newPassword'/><input type='submit' value='Change Password'/></form>"));
				return;
			case "/api/changePassword/submit":
				String newPassword = q.getOrDefault("newPassword", "");
				if (newPassword.isEmpty() || newPassword.equals(user.password)) {
					send(exchange, 200, "text/html", redirect("FAILURE", "Please choose a new, non-empty password."));
				} else {
					user.password = newPassword;
					user.mustChangePassword = false;
					send(exchange, 200, "text/html", redirect("SUCCESS", "Your password has been changed. Please log in with the new password."));
				}
				return;
			default:
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", "Server error");
			} catch (Exception ignored) {
			}
		}
	}

	private boolean canSee(User user, Report report) {
		return !user.roles.contains("ROLE_PATIENT") || report.patientId.equals(user.patientId);
	}

	private Report reportOf(User user, String orderPk) {
		Report report = orderPk == null ? null : reports.get(Long.parseLong(orderPk));
		return report != null && canSee(user, report) ? report : null;
	}

	private String authenticate(User user) {
		StringBuilder json = new StringBuilder("{\"firstName\":" + quote(user.firstName) + ",\"roles\":" + quote(user.roles)
				+ ",\"mustChangePassword\":" + user.mustChangePassword + ",\"conversations\":[");
		String separator = "";
		for (Conversation conv : conversations.values()) {
			if (!conv.user.equals(user.name)) {
				continue;
			}
			json.append(separator).append("{\"id\":" + conv.id + ",\"subject\":" + quote(conv.subject) + ",\"read\":" + conv.read + ",\"messages\":[");
			for (int i = 0; i < conv.messages.size(); i++) {
				String[] m = conv.messages.get(i);
				json.append(i == 0 ? "" : ",").append("{\"sender\":" + quote(m[0]) + ",\"time\":" + quote(m[1]) + ",\"text\":" + quote(m[2]) + "}");
			}
			json.append("]}");
			separator = ",";
		}
		return json.append("]}").toString();
	}

	private String search(User user, Map<String, String> q) {
		String name = q.getOrDefault("patientName", "").toLowerCase();
		String id = q.getOrDefault("patientId", "");
		String test = q.getOrDefault("testName", "").toLowerCase();
		List<Report> found = new ArrayList<>();
		for (Report report : reports.values()) {
			if (canSee(user, report) && patients.get(report.patientId)[1].toLowerCase().contains(name) && report.patientId.contains(id)
					&& report.testName.toLowerCase().contains(test)) {
				found.add(report);
			}
		}
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		return reportsJson(found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)));
	}

	private String reportsJson(List<Report> list) {
		StringBuilder json = new StringBuilder("{\"reports\":[");
		for (int i = 0; i < list.size(); i++) {
			Report r = list.get(i);
			String[] patient = patients.get(r.patientId);
			json.append(i == 0 ? "" : ",").append("{\"orderPk\":" + r.orderPk + ",\"patientId\":" + quote(r.patientId) + ",\"patientPk\":" + quote(patient[0])
					+ ",\"patientName\":" + quote(patient[1]) + ",\"testName\":" + quote(r.testName) + ",\"reportDate\":" + quote(r.date)
					+ ",\"reportType\":" + quote(r.type) + "}");
		}
		return json.append("]}").toString();
	}

	private String summary(Report report) {
		String[] patient = patients.get(report.patientId);
		String parameterList = "[" + String.join(",", report.parameters.keySet()) + "]";
		StringBuilder html = new StringBuilder("<h2>" + report.testName + "</h2><p>" + patient[1] + " (" + report.patientId + "), " + report.date + "</p><table>");
		for (Map.Entry<String, String> parameter : report.parameters.entrySet()) {
			html.append("<tr><td><a href='#' onclick=\"Android.showHistory('" + parameter.getKey() + "','" + report.patientId + "','" + patient[0] + "','"
					+ parameterList + "')\">" + parameter.getKey() + "</a></td><td>" + parameter.getValue() + "</td></tr>");
		}
		return page(html.append("</table>").toString());
	}

	private String history(User user, Map<String, String> q) {
		String parameter = q.get("parameterName");
		int count = Integer.parseInt(q.getOrDefault("historyNumber", "5"));
		List<Report> found = new ArrayList<>();
		for (Report report : reports.values()) {
			if (canSee(user, report) && report.patientId.equals(q.get("patientId")) && report.parameters.containsKey(parameter)) {
				found.add(report);
			}
		}
		found.sort((a, b) -> b.date.compareTo(a.date));
		StringBuilder html = new StringBuilder("<h2>" + parameter + " history</h2><table>");
		for (Report report : found.subList(0, Math.min(count, found.size()))) {
			html.append("<tr><td><a href='myRalveTroApp://report?orderId=" + report.orderPk + "&patientId=" + report.patientId + "'>" + report.date
					+ "</a></td><td>" + report.parameters.get(parameter) + "</td></tr>");
		}
		return page(html.append("</table>").toString());
	}

	/** A plain image of the report: a band whose colour and width follow the order number. */
	private byte[] jpeg(Report report) throws Exception {
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 200);
		g.setColor(new Color((int) (report.orderPk * 2654435761L) & 0xFFFFFF));
		g.fillRect(20, 20, (int) (report.orderPk % 360) + 20, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static String page(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	private static String redirect(String code, String message) {
		return page("<p>" + message + "</p><script>Android.redirectApp('" + code + "','" + message + "');</script>");
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, Object body) throws Exception {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		ConnectServer server = new ConnectServer(Integer.parseInt(args[0]));
		System.out.println("connectwebapp stand-in on 127.0.0.1:" + server.getPort());
	}
}
