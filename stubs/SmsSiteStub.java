// Stand-in for the SMS web site, which can't be reached from here. The
// program reaches it through its proxy arguments (127.0.0.1 and this port).
// Run: java stubs/SmsSiteStub.java <port> <number>:<password> ...
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsSiteStub {

	public static final List<String> delivered = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> accounts = new HashMap<String, String>();
	// session cookie value -> { number, Action token }
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	public static HttpServer start(int port, String... accounts) throws IOException {
		SmsSiteStub site = new SmsSiteStub();
		for (String account : accounts) {
			String[] pair = account.split(":", 2);
			site.accounts.put(pair[0], pair[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", site::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(URLDecoder.decode(pair[0], StandardCharsets.ISO_8859_1), URLDecoder.decode(pair[1], StandardCharsets.ISO_8859_1));
			}
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie.substring(cookie.indexOf('=') + 1));
		String body = "";
		if (path.equals("/auth.cl")) {
			String password = accounts.get(form.get("username"));
			if (password == null || !password.equals(form.get("password"))) {
				exchange.getResponseHeaders().add("Location", "http://wwwd.way2sms.com/./entry.jsp");
			} else {
				String id = Long.toHexString(random.nextLong()) + "~" + Long.toHexString(random.nextLong());
				sessions.put(id, new String[] { form.get("username"), Long.toHexString(random.nextLong()) });
				exchange.getResponseHeaders().add("Location", "http://wwwo.way2sms.com/jsp/Main.jsp");
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			}
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.endsWith("/jsp/InstantSMS.jsp") && session != null) {
			body = "<form><input type=\"hidden\" name=\"Action\" id=\"Action\" value=\"" + session[1] + "\"></form>";
		} else if (path.equals("/FirstServletsms") && session != null && session[1].equals(form.get("Action"))) {
			String sms = "SMS from " + session[0] + " to " + form.get("MobNo") + ": " + form.get("textArea");
			System.out.println(sms);
			delivered.add(sms);
			body = "Message sent";
		}
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("SMS site stand-in on 127.0.0.1:" + args[0]);
	}

}
