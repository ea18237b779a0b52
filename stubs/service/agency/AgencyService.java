/*
 * Stand-in for the agency's web service, which can't be had here: plain JDK, listening where the
 * app's url_invio_mail, url_dettaglio_pagina and path point (localhost:18765).
 * - POST /invio_mail takes ida, nome, cognome, email, messaggio and indice, appends each mail it
 *   accepts to its mailbox file and answers {"res_mail":[{"RESULT":"1"}]}; RESULT "0" when a field
 *   is missing or the address has no @.
 * - POST /dettaglio_pagina answers page idp from the folder stubs/service/pages/IDP: one "dettaglio"
 *   row per image file, its caption (DIDASCALIA) being the file's name without its extension; an
 *   unknown page gives an empty list.
 * - GET /pages/IDP/FILE serves those image files.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class AgencyService {

	public static final int PORT = 18765;
	private static final Path PAGES = Path.of("stubs", "service", "pages");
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
		server.createContext("/dettaglio_pagina", exchange -> {
			String idp = form(exchange).getOrDefault("idp", "");
			Path page = PAGES.resolve(idp);
			StringBuilder rows = new StringBuilder();
			if (!idp.isEmpty() && Files.isDirectory(page)) {
				try (Stream<Path> files = Files.list(page).sorted()) {
					for (Path file : (Iterable<Path>) files::iterator) {
						String name = file.getFileName().toString();
						String path = "pages/" + idp + "/" + name;
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.toFile().lastModified()));
						rows.append(rows.length() > 0 ? "," : "").append("{\"id_pagina\":").append(quote(idp))
								.append(",\"DATA_AGGIORNAMENTO\":").append(quote(date))
								.append(",\"PATH_IMAGE_GALLERY\":").append(quote(path))
								.append(",\"PATH_IMAGE\":").append(quote(path))
								.append(",\"DIDASCALIA\":").append(quote(name.replaceFirst("\\.[^.]*$", ""))).append('}');
					}
				}
			}
			reply(exchange, "{\"dettaglio\":[" + rows + "]}");
		});
		server.createContext("/pages/", exchange -> {
			Path file = PAGES.resolve(exchange.getRequestURI().getPath().substring("/pages/".length()));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream os = exchange.getResponseBody()) {
				Files.copy(file, os);
			}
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

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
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
