/*
 * Stand-in for the voice-SMS provider's HTTP API (api.php), which can't be had here.
 * It keeps the messages that the MIDlet sends, writes each one's content to a file and answers
 * "getstatus" from what it keeps. There are no accounts: any username and password pass.
 *
 * java vsp.ApiServer PORT FOLDER   (listens on 127.0.0.1:PORT/api.php)
 */
package vsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	/** One message as it was sent. */
	public static class Message {
		public int id;
		public String username;
		public String source;
		public List<String> numbers = new ArrayList<String>();
		public String audioFormat;
		public byte[] content;
		public long scheduleTimestamp;	// seconds, 0 meaning now
	}

	public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	private final File folder;
	private final HttpServer server;

	public ApiServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api.php", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalArgumentException("POST only");
			Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"));
			String cmd = params.get("cmd");
			if ("sendsms".equals(cmd)) reply = sendsms(params);
			else if ("getstatus".equals(cmd)) reply = getstatus(params);
			else throw new IllegalArgumentException("unknown cmd " + cmd);
		} catch (IllegalArgumentException e) {
			reply = "ERR#" + e.getMessage().replace('#', ' ');
		}
		byte[] body = reply.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The form body as the MIDlet sends it: its values are not URL-encoded. */
	static Map<String, String> parse(String body) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 1) throw new IllegalArgumentException("malformed parameter " + pair);
			params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}

	private synchronized String sendsms(Map<String, String> params) throws IOException {
		Message m = new Message();
		m.username = params.get("username");
		m.source = required(params, "source");
		for (String number : required(params, "destination").split(";")) {
			if (number.length() > 0) m.numbers.add(number);
		}
		if (m.numbers.isEmpty()) throw new IllegalArgumentException("no destination number");
		m.audioFormat = required(params, "audioFormat");
		if (!m.audioFormat.matches("txt|wav|3gp")) throw new IllegalArgumentException("unknown audioFormat " + m.audioFormat);
		try {
			m.content = Base64.getDecoder().decode(required(params, "audio"));
			m.scheduleTimestamp = Long.parseLong(params.containsKey("scheduleTimestamp") ? params.get("scheduleTimestamp") : "0");
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("malformed audio or scheduleTimestamp");
		}
		m.id = messages.size() + 1;
		messages.add(m);
		FileOutputStream file = new FileOutputStream(new File(folder, m.id + "." + m.audioFormat));
		file.write(m.content);
		file.close();
		System.out.println("message " + m.id + " from " + m.username + "/" + m.source + " to " + m.numbers + ": "
				+ m.audioFormat + ", " + m.content.length + " bytes, " + status(m));
		return "OK#Message " + m.id + (isQueued(m) ? " queued" : " sent");
	}

	private synchronized String getstatus(Map<String, String> params) {
		String source = required(params, "source");
		StringBuilder status = new StringBuilder();
		for (Message m : messages) {
			if (source.equals(m.source) && String.valueOf(params.get("username")).equals(m.username)) {
				status.append("Message ").append(m.id).append(": ").append(m.audioFormat).append(" to ")
						.append(String.join(", ", m.numbers)).append(", ").append(m.content.length).append(" bytes, ")
						.append(status(m)).append('\n');
			}
		}
		return "OK#" + (status.length() > 0 ? status.toString() : "No messages");
	}

	private static boolean isQueued(Message m) {
		return m.scheduleTimestamp * 1000 > System.currentTimeMillis();
	}

	private static String status(Message m) {
		return isQueued(m) ? "Queued for " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.scheduleTimestamp * 1000)) : "Sent";
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.length() == 0) throw new IllegalArgumentException("missing " + name);
		return value;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API stand-in on http://127.0.0.1:" + api.getPort() + "/api.php, files in " + args[1]);
	}
}
