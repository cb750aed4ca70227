package stubs.smilestand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SmileStand API server (api.dydo-smilestand.jp), which can't be had here. It listens
 * on 127.0.0.1:443 with the stand-in certificate of stubs/smilestand/server.jks, keeps the members of
 * stubs/smilestand/members.properties in memory, and answers the SDK's form posts with its JSON:
 * accessToken trades a member's authorization code for a new token, point gives the token's member's
 * points, and consume takes subtract_point off them.
 */
public class ApiServer {
	private static final String DATA = "stubs/smilestand/members.properties";
	private static final String KEY_STORE = "stubs/smilestand/server.jks";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final Properties data;
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	private final Map<String, String> memberByToken = new HashMap<String, String>();
	private final HttpsServer server;

	public static ApiServer start() throws Exception {
		return new ApiServer(new InetSocketAddress("127.0.0.1", 443));
	}

	private ApiServer(InetSocketAddress address) throws Exception {
		data = members();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("member.") && name.endsWith(".points")) {
				points.put(name.split("\\.")[1], Integer.valueOf(data.getProperty(name)));
			}
		}
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(address, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/1.0/user/accessToken", exchange -> answer(exchange, accessToken(form(exchange))));
		server.createContext("/1.0/point/point", exchange -> answer(exchange, point(form(exchange))));
		server.createContext("/1.0/point/consume", exchange -> answer(exchange, consume(form(exchange))));
		server.start();
	}

	/** The consumer and the members of stubs/smilestand/members.properties, as the file holds them now. */
	static Properties members() throws IOException {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(DATA)) {
			data.load(in);
		}
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String accessToken(Map<String, String> form) {
		if (!data.getProperty("consumer_key").equals(form.get("consumer_key"))
				|| !data.getProperty("consumer_secret").equals(form.get("consumer_secret"))) {
			return error("invalid_consumer");
		}
		for (String member : points.keySet()) {
			if (data.getProperty("member." + member + ".code").equals(form.get("authorization_code"))) {
				String token = UUID.randomUUID().toString();
				memberByToken.put(token, member);
				return "{\"ok\":true,\"access_token\":\"" + token + "\"}";
			}
		}
		return error("invalid_authorization_code");
	}

	private synchronized String point(Map<String, String> form) {
		String member = memberByToken.get(form.get("access_token"));
		return member == null ? error("invalid_access_token") : totalPoint(member);
	}

	private synchronized String consume(Map<String, String> form) {
		String member = memberByToken.get(form.get("access_token"));
		if (member == null) {
			return error("invalid_access_token");
		}
		int subtract;
		try {
			subtract = Integer.parseInt(form.get("subtract_point"));
		} catch (NumberFormatException e) {
			return error("invalid_subtract_point");
		}
		if (subtract <= 0) {
			return error("invalid_subtract_point");
		}
		if (subtract > points.get(member)) {
			return error("insufficient_point");
		}
		points.put(member, points.get(member) - subtract);
		return totalPoint(member);
	}

	private String totalPoint(String member) {
		return "{\"ok\":true,\"total_point\":" + points.get(member) + "}";
	}

	private static String error(String code) {
		return "{\"ok\":false,\"errors\":[\"" + code + "\"]}";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
