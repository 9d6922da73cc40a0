// Stands in for the servers the app calls: Google's Maps web services (Places nearby search,
// Geocoding, Elevation, Directions) and the media host of the adhan and Quran MP3s and the Mushaf
// pages. HTTPS on 127.0.0.1 with a self-signed certificate made at start; answers computed from
// the small lists below, media from the placeholder files in stubs/replacement/files.
package replacement;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.*;

public final class WebReplacement {
	/** Mosques: name, vicinity, latitude, longitude (where no street is given, the city's centre) */
	static final Object[][] MOSQUES = {
		{ "Suomen Islam-seurakunta", "Fredrikinkatu 33 A, Helsinki", 60.1640, 24.9368 },
		{ "Helsingin Islamilainen Yhdyskunta", "Helsinki", 60.1699, 24.9384 },
		{ "Espoon Islamilainen Yhdyskunta", "Espoo", 60.2055, 24.6559 },
		{ "Vantaan moskeija", "Vantaa", 60.2934, 25.0378 },
		{ "Järvenpään moskeija", "Järvenpää", 60.4737, 25.0899 },
		{ "Tampereen Islamilainen Yhdyskunta", "Tampere", 61.4978, 23.7610 },
		{ "Tampereen Islamilainen Seurakunta", "Tampere", 61.4978, 23.7610 },
		{ "Turun Islamilainen Yhdyskunta", "Turku", 60.4518, 22.2666 } };
	/** Localities of Finland: name, latitude, longitude, elevation in metres */
	static final Object[][] PLACES = {
		{ "Helsinki", 60.1699, 24.9384, 26 }, { "Espoo", 60.2055, 24.6559, 25 }, { "Vantaa", 60.2934, 25.0378, 50 },
		{ "Tampere", 61.4978, 23.7610, 110 }, { "Turku", 60.4518, 22.2666, 10 }, { "Oulu", 65.0121, 25.4651, 15 },
		{ "Jyväskylä", 62.2426, 25.7473, 85 }, { "Lahti", 60.9827, 25.6612, 100 }, { "Kuopio", 62.8924, 27.6770, 100 },
		{ "Pori", 61.4851, 21.7974, 10 }, { "Kouvola", 60.8679, 26.7042, 50 }, { "Joensuu", 62.6010, 29.7636, 80 },
		{ "Lappeenranta", 61.0587, 28.1887, 80 }, { "Hämeenlinna", 60.9929, 24.4590, 80 }, { "Vaasa", 63.0951, 21.6165, 5 },
		{ "Seinäjoki", 62.7903, 22.8403, 40 }, { "Rovaniemi", 66.5039, 25.7294, 100 }, { "Mikkeli", 61.6886, 27.2723, 90 },
		{ "Kotka", 60.4664, 26.9458, 5 }, { "Salo", 60.3845, 23.1289, 30 }, { "Järvenpää", 60.4737, 25.0899, 50 },
		{ "Kajaani", 64.2273, 27.7285, 140 }, { "Kokkola", 63.8376, 23.1321, 10 }, { "Kemi", 65.7360, 24.5637, 5 },
		{ "Savonlinna", 61.8699, 28.8797, 80 }, { "Kuusamo", 65.9667, 29.1833, 255 }, { "Sodankylä", 67.4151, 26.5906, 180 },
		{ "Ivalo", 68.6576, 27.5395, 120 }, { "Porvoo", 60.3932, 25.6653, 20 }, { "Hyvinkää", 60.6305, 24.8615, 100 },
		{ "Lohja", 60.2486, 24.0653, 40 }, { "Rauma", 61.1272, 21.5113, 5 }, { "Tornio", 65.8481, 24.1466, 10 },
		{ "Imatra", 61.1719, 28.7521, 60 }, { "Utsjoki", 69.9079, 27.0264, 100 }, { "Mariehamn", 60.0973, 19.9348, 10 } };
	/** A point farther than this from every locality is not known (Tallinn is 82 km from Helsinki) */
	static final double NEAR = 75000;
	/** The folder of the placeholder media; relative to the project's root, where Maven runs */
	public static File files = new File("stubs/replacement/files");
	static final char[] PW = "replacement".toCharArray();

	private final HttpsServer server;
	private final KeyStore keys;
	/** The base address to set as both preferences, e.g. https://127.0.0.1:8099 */
	public final String base;

	/** Starts the server on 127.0.0.1 at port (0: any free port) */
	public static WebReplacement start(int port) throws Exception {
		return new WebReplacement(port);
	}

	private WebReplacement(int port) throws Exception {
		File p12 = File.createTempFile("replacement", ".p12");
		File log = new File(p12 + ".log");
		p12.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "r", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.getPath(),
				"-storepass", new String(PW), "-keypass", new String(PW)).redirectErrorStream(true).redirectOutput(log).start();
		if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed, see " + log);
		log.delete();
		keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) { keys.load(in, PW); }
		p12.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PW);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "https://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Makes this JVM's HttpsURLConnections trust this server (and accept 127.0.0.1); returns base */
	public String trust() throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("r", keys.getCertificate("r"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs it on the port given (default 8099) until the process ends */
	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8099).base);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String json = null;
		File file = null;
		try {
			if (path.equals("/maps/api/place/nearbysearch/json")) json = nearby(q);
			else if (path.equals("/maps/api/geocode/json")) json = geocode(q);
			else if (path.equals("/maps/api/elevation/json")) json = elevation(q);
			else if (path.equals("/maps/api/directions/json")) json = directions(q);
			else if (path.matches("/adhan/[\\w.-]+\\.mp3|/quran/[\\w.-]+/(00[1-9]|0[1-9]\\d|10\\d|11[0-4])\\.mp3"))
				file = new File(files, "silence.mp3");
			else if (path.matches("/mushaf/\\w+/\\d{1,3}\\.png") && page(path) >= 1 && page(path) <= 604)
				file = new File(files, "page.png");
		} catch (RuntimeException e) {
			json = "{\"status\":\"INVALID_REQUEST\",\"results\":[],\"routes\":[]}";
		}
		byte[] body = json != null ? json.getBytes("UTF-8") : file != null ? Files.readAllBytes(file.toPath()) : null;
		if (file != null) type = path.endsWith(".png") ? "image/png" : "audio/mpeg";
		x.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
		x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) { if (body != null) out.write(body); }
	}

	/**
	 * Every mosque within radius comes back in one response, nearest first. The real nearby search
	 * pages its results, at most 20 at a time with a next_page_token, and ranks by prominence
	 * unless rankby=distance is given. Parameters other than location, radius and type, such as
	 * keyword, are ignored here.
	 */
	static String nearby(Map<String, String> q) {
		double[] at = point(q.get("location"));
		double radius = Double.parseDouble(q.get("radius"));
		String type = q.get("type");
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < MOSQUES.length; i++) {
			if (distance(at, mosque(i)) <= radius && (type == null || type.contains("mosque"))) found.add(i);
		}
		found.sort((a, b) -> Double.compare(distance(at, mosque(a)), distance(at, mosque(b))));
		StringBuilder s = new StringBuilder();
		for (int i : found) {
			s.append(s.length() == 0 ? "" : ",").append("{\"name\":").append(quote(MOSQUES[i][0])).append(",\"vicinity\":")
					.append(quote(MOSQUES[i][1])).append(",\"geometry\":{\"location\":").append(latLng(mosque(i)))
					.append("},\"place_id\":\"fi-mosque-").append(i + 1).append("\",\"types\":[\"mosque\",\"place_of_worship\"]}");
		}
		return "{\"html_attributions\":[],\"results\":[" + s + "],\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\"}";
	}

	static double[] mosque(int i) {
		return point(MOSQUES[i][2], MOSQUES[i][3]);
	}

	/**
	 * Only the nearest listed locality within NEAR answers, as a single locality result. The real
	 * reverse geocoder returns several results, from street address upward, and is not limited to
	 * Finland.
	 */
	static String geocode(Map<String, String> q) {
		double[] at = point(q.get("latlng"));
		Object[] p = nearest(at);
		if (p == null) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		return "{\"results\":[{\"address_components\":[{\"long_name\":" + quote(p[0]) + ",\"short_name\":" + quote(p[0])
				+ ",\"types\":[\"locality\",\"political\"]},{\"long_name\":\"Finland\",\"short_name\":\"FI\","
				+ "\"types\":[\"country\",\"political\"]}],\"formatted_address\":" + quote(p[0] + ", Finland")
				+ ",\"geometry\":{\"location\":" + latLng(point(p[1], p[2])) + "},\"types\":[\"locality\",\"political\"]}],"
				+ "\"status\":\"OK\"}";
	}

	/**
	 * One point only: a pipe-separated list, which the real Elevation API accepts, fails to parse
	 * and comes back as INVALID_REQUEST. The elevation is that of the nearest listed locality, not
	 * of the point, and resolution is the distance to that locality.
	 */
	static String elevation(Map<String, String> q) {
		double[] at = point(q.get("locations"));
		Object[] p = nearest(at);
		if (p == null) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		return "{\"results\":[{\"elevation\":" + p[3] + ",\"location\":" + latLng(at) + ",\"resolution\":"
				+ Math.round(distance(at, point(p[1], p[2]))) + "}],\"status\":\"OK\"}";
	}

	/** A route along the straight line, its length the great circle's x 1.3, at 40 km/h driving or 5 km/h walking */
	static String directions(Map<String, String> q) {
		// Origin and destination must be lat,lng. The real API also takes addresses and place IDs,
		// which fail to parse here and give INVALID_REQUEST.
		double[] from = point(q.get("origin")), to = point(q.get("destination"));
		String mode = q.containsKey("mode") ? q.get("mode") : "driving";
		// Only driving and walking are served here. Bicycling or transit, which the real
		// Directions API offers, throw and come back as INVALID_REQUEST.
		if (!mode.equals("driving") && !mode.equals("walking")) throw new IllegalArgumentException(mode);
		double line = distance(from, to), metres = Math.round(line * 1.3);
		double seconds = Math.round(metres / ((mode.equals("driving") ? 40 : 5) / 3.6));
		int n = (int) Math.max(1, Math.min(10, Math.ceil(line / 1000)));
		List<double[]> points = new ArrayList<>();
		for (int i = 0; i <= n; i++) {
			points.add(new double[] { from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n });
		}
		StringBuilder steps = new StringBuilder();
		for (int i = 0; i < n; i++) {
			long d = Math.round(metres * (i + 1) / n) - Math.round(metres * i / n);
			long t = Math.round(seconds * (i + 1) / n) - Math.round(seconds * i / n);
			steps.append(i == 0 ? "" : ",").append("{\"distance\":").append(distance(d)).append(",\"duration\":")
					.append(duration(t)).append(",\"start_location\":").append(latLng(points.get(i)))
					.append(",\"end_location\":").append(latLng(points.get(i + 1))).append(",\"polyline\":{\"points\":")
					.append(quote(polyline(points.subList(i, i + 2)))).append("},\"travel_mode\":")
					.append(quote(mode.toUpperCase(Locale.ROOT))).append("}");
		}
		// Status is always OK with one route, while the real service can answer ZERO_RESULTS or
		// NOT_FOUND. The real service also adds fields such as bounds and warnings.
		return "{\"routes\":[{\"legs\":[{\"distance\":" + distance((long) metres) + ",\"duration\":" + duration((long) seconds)
				+ ",\"start_location\":" + latLng(from) + ",\"end_location\":" + latLng(to) + ",\"steps\":[" + steps
				+ "]}],\"overview_polyline\":{\"points\":" + quote(polyline(points)) + "},\"summary\":\"\"}],\"status\":\"OK\"}";
	}

	static String distance(long m) {
		return "{\"text\":\"" + (m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0)) + "\",\"value\":" + m + "}";
	}

	static String duration(long s) {
		long minutes = Math.max(1, Math.round(s / 60.0)), h = minutes / 60, m = minutes % 60;
		String text = (h > 0 ? h + (h == 1 ? " hour" : " hours") : "") + (h > 0 && m > 0 ? " " : "")
				+ (m > 0 ? m + (m == 1 ? " min" : " mins") : "");
		return "{\"text\":\"" + text + "\",\"value\":" + s + "}";
	}

	/** Google's encoded polyline: deltas of coordinates x 1e5, zigzag, 5-bit groups + 63 */
	static String polyline(List<double[]> points) {
		StringBuilder s = new StringBuilder();
		long[] last = { 0, 0 };
		for (double[] p : points) {
			for (int k = 0; k < 2; k++) {
				long v = Math.round(p[k] * 1e5), d = v - last[k];
				last[k] = v;
				d = d < 0 ? ~(d << 1) : d << 1;
				for (; d >= 0x20; d >>= 5) s.append((char) ((0x20 | (d & 0x1f)) + 63));
				s.append((char) (d + 63));
			}
		}
		return s.toString();
	}

	static Object[] nearest(double[] at) {
		Object[] best = null;
		for (Object[] p : PLACES) {
			if (distance(at, point(p[1], p[2])) <= (best == null ? NEAR : distance(at, point(best[1], best[2])))) best = p;
		}
		return best;
	}

	/** Great-circle distance in metres (haversine) */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static double[] point(String latLng) {
		String[] s = latLng.split(",");
		return new double[] { Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()) };
	}

	static double[] point(Object lat, Object lng) {
		return new double[] { ((Number) lat).doubleValue(), ((Number) lng).doubleValue() };
	}

	static String latLng(double[] p) {
		return String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
	}

	/** A JSON string, non-ASCII as \\u escapes so that any reader's charset gets it right */
	static String quote(Object o) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : "" + c);
		}
		return s.append('"').toString();
	}

	static int page(String path) {
		return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
	}
}
