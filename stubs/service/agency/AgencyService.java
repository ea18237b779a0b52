/*
 * Stand-in for the agency's web service, which can't be had here: plain JDK, listening where the
 * app's url_invio_mail points (localhost:18765).
 * - POST /invio_mail takes ida, nome, cognome, email, messaggio and indice, appends each mail it
 *   accepts to its mailbox file and answers {"res_mail":[{"RESULT":"1"}]}; RESULT "0" when a field
 *   is missing or the address has no @.
 * Start it from the project's root with: java stubs/service/agency/AgencyService.java
 */
package agency;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class AgencyService {

	public static final int PORT = 18765;
	private static final String[] MAIL_FIELDS = { "ida", "nome", "cognome", "email", "messaggio", "indice" };

	public static void main(String[] args) throws IOException {
		start(PORT, Path.of("target", "mailbox.txt"));
	}

	/** Starts the service on localhost:port, keeping accepted mails in mailbox. */
	public static HttpServer start(int port, Path mailbox) throws IOException {
		Files.createDirectories(mailbox.toAbsolutePath().getParent());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/invio_mail", exchange -> {
			Map<String, String> form = form(exchange);
			String result = "1";
			for (String field : MAIL_FIELDS) {
				if (form.getOrDefault(field, "").isEmpty()) result = "0";
			}
			if (!form.getOrDefault("email", "").contains("@")) result = "0";
			if (result.equals("1")) {
				StringBuilder mail = new StringBuilder();
				for (String field : MAIL_FIELDS) mail.append(field).append(": ").append(form.get(field)).append('\n');
				Files.writeString(mailbox, mail.append('\n'), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			reply(exchange, "{\"res_mail\":[{\"RESULT\":\"" + result + "\"}]}");
		});
		server.start();
		System.out.println("Agency service on http://localhost:" + port + "/, mailbox " + mailbox.toAbsolutePath());
		return server;
	}

	/** The posted form-encoded fields. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
