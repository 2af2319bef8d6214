/*
 * Stand-in for the alert web service (the ASMX web method behind PortadaActivity's urlAjax, which
 * cannot be reached here). It listens on 127.0.0.1, takes the alerts the app posts, checks them,
 * keeps each with its decoded files in a folder and answers as the web method does. See the README.
 */
package alertas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicioAlertas {

	public static final String RUTA = "/alertas/WebResources.asmx/alertar";

	/**
	 * Starts the service on 127.0.0.1:puerto (0 picks a free port). Each alert it accepts goes to
	 * a new folder alerta_N of carpeta: alerta.json with the alert's fields and its files by name.
	 */
	public static HttpServer inicia(int puerto, final File carpeta) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		server.createContext(RUTA, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
					exchange.close();
					return;
				}
				String cuerpo = new String(lee(exchange.getRequestBody()), StandardCharsets.UTF_8);
				// The app reads only the first line of the answer.
				byte[] respuesta = (responde(cuerpo, carpeta) + "\n").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, respuesta.length);
				OutputStream out = exchange.getResponseBody();
				out.write(respuesta);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * The web method's answer, {"d":"{\"resultado\":...}"}: the result travels as JSON text under d.
	 */
	static synchronized String responde(String cuerpo, File carpeta) {
		try {
			JSONObject resultado = new JSONObject();
			try {
				JSONObject alerta = new JSONObject(cuerpo);
				String error = null;
				if (alerta.optString("entidad").trim().isEmpty() || alerta.optString("lugar").trim().isEmpty()) {
					error = "Falta la entidad o el lugar de la alerta.";
				}
				JSONArray files = new JSONObject(alerta.getString("attch")).getJSONArray("files");
				if (error == null && files.length() != alerta.getInt("size")) {
					error = "size es " + alerta.getInt("size") + " y llegaron " + files.length() + " archivos.";
				}
				byte[][] datos = new byte[files.length()][];
				for (int i = 0; i < files.length(); i++) {
					datos[i] = Base64.getDecoder().decode(files.getJSONObject(i).getString("dato"));
				}
				if (error == null) {
					File destino = nuevaCarpeta(carpeta);
					alerta.remove("attch");
					escribe(new File(destino, "alerta.json"), alerta.toString(2).getBytes(StandardCharsets.UTF_8));
					for (int i = 0; i < files.length(); i++) {
						JSONObject file = files.getJSONObject(i);
						escribe(new File(destino, new File(file.getString("nombre")).getName()), datos[i]);
					}
					resultado.put("resultado", true).put("message", "Alerta registrada: " + destino.getName());
				} else {
					resultado.put("resultado", false).put("message", error);
				}
			} catch (JSONException | IllegalArgumentException e) {
				resultado.put("resultado", false).put("message", "Alerta no válida: " + e.getMessage());
			} catch (IOException e) {
				resultado.put("resultado", false).put("message", "No se pudo guardar la alerta: " + e.getMessage());
			}
			return new JSONObject().put("d", resultado.toString()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File nuevaCarpeta(File carpeta) throws IOException {
		int n = 1;
		while (new File(carpeta, "alerta_" + n).exists()) {
			n++;
		}
		File destino = new File(carpeta, "alerta_" + n);
		if (!destino.mkdirs()) {
			throw new IOException("no se pudo crear " + destino);
		}
		return destino;
	}

	private static byte[] lee(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void escribe(File archivo, byte[] datos) throws IOException {
		try (OutputStream out = new FileOutputStream(archivo)) {
			out.write(datos);
		}
	}

	/**
	 * Arguments: the port, and the folder for the alerts (alertas-recibidas when not given).
	 */
	public static void main(String[] args) throws IOException {
		File carpeta = new File(args.length > 1 ? args[1] : "alertas-recibidas");
		HttpServer server = inicia(Integer.parseInt(args[0]), carpeta);
		System.out.println("Servicio de alertas en http://127.0.0.1:" + server.getAddress().getPort() + RUTA
				+ " (alertas en " + carpeta.getAbsolutePath() + ")");
	}

}
