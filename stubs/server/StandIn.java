import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the app's servers, not the real thing: one HTTP server on loopback that the app
 * reaches as an HTTP proxy (http.proxyHost / http.proxyPort) and that answers by host and path,
 * computing every answer from the data files of one small fair (see DataSet). SOAP requests carry
 * no SOAPAction, so it dispatches on the body's first element; answers are compact and unprefixed
 * because the app's pull parsers break on whitespace between elements.
 */
public class StandIn {
	private static final Set<String> TILE_HOSTS = Set.of("tiles.example", "tiles.webservices.example", "tilesservices.webservices.example");
	private static final String MAPS_HOST = "tiles.webservices.example", OFFLINE_HOST = "tileservice.example";
	private static final String BUNDLE_HOST = "bundleservices.example";
	private static final Pattern METHOD = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<([\\w.-]+)(?:\\s+xmlns=\"([^\"]*)\")?", Pattern.DOTALL);

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(16);
	private final File dataDir;
	private DataSet data;
	private long stamp;
	private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	private record Reply(int status, String type, byte[] body) {
		static Reply text(int status, String type, String body) {
			return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private record Soap(String method, String namespace, String body) {
		String param(String name) {
			Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + "\\s*>", Pattern.DOTALL).matcher(body);
			return m.find() ? unescape(m.group(1)) : "";
		}

		int intParam(String name) {
			return Integer.parseInt(param(name));
		}
	}

	public StandIn(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		data();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The data, read again when a file changed or a new day began (checked on every request). */
	private synchronized DataSet data() throws IOException {
		long s = DataSet.stamp(dataDir);
		String today = LocalDate.now().toString();
		if (data == null || s != stamp || !today.equals(data.today)) {
			try {
				data = new DataSet(dataDir, today);
				cache.clear();
			} catch (IOException | RuntimeException ex) {
				if (data == null)
					throw new IOException("stand-in data: " + ex.getMessage(), ex);
				System.err.println("stand-in: keeps the old data, the new is broken: " + ex);
			}
			stamp = s;
		}
		return data;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply = answer(data(), host, uri.getPath(), query(uri.getRawQuery()), body);
		} catch (IOException | RuntimeException e) {
			reply = Reply.text(500, "text/plain", "stand-in: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					result.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return result;
	}

	private Reply answer(DataSet d, String host, String path, Map<String, String> query, String body) throws IOException {
		ZonedDateTime now = ZonedDateTime.now();
		if (host.equals("ping.webservices.example") && path.equals("/Ping.html"))
			return Reply.text(200, "text/html", "<html><body>" + d.pingMarker + "</body></html>");
		if (TILE_HOSTS.contains(host) && path.equalsIgnoreCase("/TilesService.asmx"))
			return soap(body, s -> tilesService(d, host, s));
		if (TILE_HOSTS.contains(host) && path.startsWith("/GeoItems/"))
			return geoItemsFile(d, path.substring("/GeoItems/".length()), now);
		if ((host.equals(MAPS_HOST) || host.equals(OFFLINE_HOST)) && path.equalsIgnoreCase("/GetImage.aspx"))
			return mapTile(d, query);
		if (host.equals(MAPS_HOST) && path.equalsIgnoreCase("/MapServices.asmx"))
			return soap(body, s -> s.method.equals("GetOfflineMaps") ? offlineMaps(d, s.intParam("maxZoomLevel")) : null);
		if (host.equals(BUNDLE_HOST) && path.equalsIgnoreCase("/Services.asmx"))
			return soap(body, s -> bundleService(d, s));
		if (host.equals(BUNDLE_HOST) && path.startsWith("/Bundles/"))
			return bundleFile(d, path);
		if (host.equals("timetables.transit-service.example") && path.equalsIgnoreCase("/TimetableServices.asmx"))
			return soap(body, s -> s.method.equals("GetConnections") ? connections(d, s.param("stationID")) : null);
		if (host.equals("twitter.webservices.example") && path.equalsIgnoreCase("/TwitterServices.asmx"))
			return soap(body, s -> tweets(d, s, now));
		DataSet.Image image = d.images.get(host + path.toLowerCase(Locale.ROOT));
		if (image != null)
			return new Reply(200, "image/png", cache.computeIfAbsent(d.revision + " " + host + path, k -> Png.image(image.width, image.height, image.shape, image.rgb)));
		return page(d, host, path);
	}

	private interface SoapAnswer {
		String result(Soap s) throws IOException;
	}

	/** Calls the answer for the body's method; its result goes into MethodResponse/MethodResult. */
	private static Reply soap(String body, SoapAnswer answer) throws IOException {
		Matcher m = METHOD.matcher(body);
		if (!m.find())
			return fault("no SOAP body");
		Soap s = new Soap(m.group(1), m.group(2) == null ? "" : m.group(2), body);
		String result;
		try {
			result = answer.result(s);
		} catch (RuntimeException ex) {
			return fault(s.method + ": bad request: " + ex);
		}
		if (result == null)
			return fault("unknown method " + s.method);
		return Reply.text(200, "application/soap+xml; charset=utf-8", envelope("<" + s.method + "Response xmlns=\"" + escape(s.namespace) + "\"><"
				+ s.method + "Result>" + result + "</" + s.method + "Result></" + s.method + "Response>"));
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ content + "</soap:Body></soap:Envelope>";
	}

	private static Reply fault(String reason) {
		return Reply.text(500, "application/soap+xml; charset=utf-8", envelope("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code>"
				+ "<soap:Reason><soap:Text xml:lang=\"en\">" + escape(reason) + "</soap:Text></soap:Reason></soap:Fault>"));
	}

	/** Text for XML; also non-ASCII as character references, whatever charset the client reads. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(c -> {
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else if (c > 126)
				sb.append("&#").append(c).append(';');
			else
				sb.appendCodePoint(c);
		});
		return sb.toString();
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String element(String name, Object text) {
		return "<" + name + ">" + escape(String.valueOf(text)) + "</" + name + ">";
	}

	// TilesService.asmx: GetRevision, GetTilesByBoundingBox

	private static String tilesService(DataSet d, String host, Soap s) {
		if (s.method.equals("GetRevision"))
			return String.valueOf(d.revision);
		if (!s.method.equals("GetTilesByBoundingBox"))
			return null;
		String tileName = s.param("tileName");
		int lod = s.intParam("levelOfDetails");
		int x1 = s.intParam("tileX1"), y1 = s.intParam("tileY1"), x2 = s.intParam("tileX2"), y2 = s.intParam("tileY2");
		StringBuilder sb = new StringBuilder();
		for (String tile : tiles(d, d.kind(tileName), lod).keySet()) {
			String[] xy = tile.split("/");
			int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
			if (x < Math.min(x1, x2) || x > Math.max(x1, x2) || y < Math.min(y1, y2) || y > Math.max(y1, y2))
				continue;
			String url = "http://" + host + "/GeoItems/" + URLEncoder.encode(tileName, StandardCharsets.UTF_8) + "/" + lod + "/" + tile;
			sb.append("<tile>").append(element("locationid", d.locationId)).append(element("tilename", tileName))
					.append(element("revision", d.revision)).append(element("DownloadURL", url)).append("</tile>");
		}
		return sb.toString();
	}

	/** The kind's items by tile "x/y" at its level of detail; none at any other level. */
	private static Map<String, List<DataSet.Item>> tiles(DataSet d, DataSet.Kind kind, int lod) {
		Map<String, List<DataSet.Item>> result = new TreeMap<>();
		if (kind != null && kind.lod == lod)
			for (DataSet.Item item : kind.items) {
				double[] a = item.anchor();
				int[] t = DataSet.tile(a[0], a[1], lod);
				result.computeIfAbsent(t[0] + "/" + t[1], k -> new ArrayList<>()).add(item);
			}
		return result;
	}

	/** /GeoItems/TILENAME/LOD/X/Y: the tile's GeoItems file, gzip-compressed if its kind says so. */
	private static Reply geoItemsFile(DataSet d, String rest, ZonedDateTime now) throws IOException {
		String[] p = rest.split("/");
		if (p.length != 4)
			return Reply.text(404, "text/plain", "no such GeoItems file");
		DataSet.Kind kind = d.kind(p[0]);
		List<DataSet.Item> items = tiles(d, kind, Integer.parseInt(p[1])).get(p[2] + "/" + p[3]);
		if (items == null)
			return Reply.text(404, "text/plain", "no items in this tile");
		byte[] file = Binary.geoItems(d, items, DataSet.language(p[0]), now);
		return new Reply(200, "application/octet-stream", kind.gzip ? Binary.gzip(file) : file);
	}

	// Map tiles and offline maps

	private Reply mapTile(DataSet d, Map<String, String> q) {
		for (String name : List.of("levelofdetails", "tilex", "tiley", "level"))
			if (!q.getOrDefault(name, "").matches("-?\\d+"))
				return Reply.text(400, "text/plain", "GetImage.aspx needs levelofdetails, tilex, tiley and level");
		int colour = d.floorColours.getOrDefault(Integer.parseInt(q.get("level")), d.otherFloorColour);
		return new Reply(200, "image/png", cache.computeIfAbsent("tile " + colour, k -> Png.image(256, 256, "fill", colour)));
	}

	/** Every floor's tiles over the buildings, levels of detail 0 .. maxZoomLevel-1 (at most 21). */
	private static String offlineMaps(DataSet d, int maxZoomLevel) {
		DataSet.Kind buildings = d.kind("BUILDINGS");
		TreeSet<Integer> floors = new TreeSet<>(d.floorColours.keySet());
		double minLat = d.lat0, maxLat = d.lat0, minLon = d.lon0, maxLon = d.lon0;
		for (DataSet.Item b : buildings == null ? List.<DataSet.Item>of() : buildings.items) {
			for (String level : d.properties(b, "", ZonedDateTime.now()).getOrDefault("LEVELS", "").split(";"))
				if (!level.isBlank())
					floors.add(Integer.parseInt(level.trim()));
			for (int i = 0; i < b.lat.length; i++) {
				minLat = Math.min(minLat, b.lat[i]);
				maxLat = Math.max(maxLat, b.lat[i]);
				minLon = Math.min(minLon, b.lon[i]);
				maxLon = Math.max(maxLon, b.lon[i]);
			}
		}
		StringBuilder sb = new StringBuilder(element("Revision", d.revision)).append("<Tiles>");
		for (int floor : floors)
			for (int z = 0; z < Math.min(maxZoomLevel, 22); z++) {
				int[] a = DataSet.tile(maxLat, minLon, z), b = DataSet.tile(minLat, maxLon, z);
				for (int x = a[0]; x <= b[0]; x++)
					for (int y = a[1]; y <= b[1]; y++)
						sb.append(element("string", floor + "#" + z + "#" + x + "#" + y));
			}
		return sb.append("</Tiles>").toString();
	}

	// Services.asmx: GetBundleInfos, GetLocationInfos; the bundle zips

	private String bundleService(DataSet d, Soap s) throws IOException {
		if (s.method.equals("GetLocationInfos"))
			return "<LocationInfo>" + element("LocationID", d.locationId) + element("LocationName", d.locationName) + "</LocationInfo>";
		if (!s.method.equals("GetBundleInfos"))
			return null;
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("<BundleQuery>(.*?)</BundleQuery>", Pattern.DOTALL).matcher(s.body);
		while (m.find()) {
			Soap q = new Soap("BundleQuery", "", m.group(1));
			String location = q.param("LocationID"), name = q.param("BundleName"), version = q.param("BundleVersion");
			boolean found = location.equals(String.valueOf(d.locationId)) && name.equalsIgnoreCase(d.bundleName)
					&& version.equals(String.valueOf(d.bundleVersion)) && !d.nodes.isEmpty();
			sb.append("<BundleInfo>").append(element("LocationID", location)).append(element("BundleName", name))
					.append(element("BundleState", found ? "Found" : "NotFound")).append(element("BundleVersion", version));
			if (found) {
				TreeSet<Integer> levels = new TreeSet<>();
				d.nodes.values().forEach(n -> levels.add(n.level));
				sb.append(element("BundleRevision", d.revision))
						.append(element("DownloadURL", "http://" + BUNDLE_HOST + "/Bundles/" + d.locationId + "/" + d.bundleName + "_" + d.bundleVersion + "_" + d.revision + ".zip"))
						.append(element("BundleSize", bundle(d).length)).append("<Properties><BundleProperty>").append(element("Key", "MAPS"))
						.append(element("Value", levels.size())).append("</BundleProperty></Properties>");
			}
			sb.append("</BundleInfo>");
		}
		return sb.toString();
	}

	private byte[] bundle(DataSet d) throws IOException {
		byte[] zip = cache.get("bundle " + d.revision);
		if (zip == null) {
			zip = Binary.routeBundle(d);
			cache.put("bundle " + d.revision, zip);
		}
		return zip;
	}

	/** /Bundles/LOCATION/NAME_VERSION_REVISION.zip: the current route bundle. */
	private Reply bundleFile(DataSet d, String path) throws IOException {
		String[] p = path.split("/");
		if (p.length == 4 && p[2].equals(String.valueOf(d.locationId)) && p[3].startsWith(d.bundleName + "_" + d.bundleVersion + "_") && !d.nodes.isEmpty())
			return new Reply(200, "application/zip", bundle(d));
		return Reply.text(404, "text/plain", "no such bundle");
	}

	// TimetableServices.asmx: GetConnections

	/** The station's next departures from now (else the day's first), each with its stops. */
	private static String connections(DataSet d, String stationId) {
		String station = d.stations.get(stationId);
		if (station == null)
			return "";
		int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
		List<Object[]> departures = new ArrayList<>();
		for (int from : new int[] { now, 0 }) {
			for (DataSet.Line line : d.lines.get(stationId))
				for (int t = line.first; t <= line.last; t += line.every)
					if (t >= from)
						departures.add(new Object[] { t, line });
			if (!departures.isEmpty())
				break;
		}
		departures.sort(Comparator.comparingInt(o -> (Integer) o[0]));
		StringBuilder sb = new StringBuilder();
		for (Object[] dep : departures.subList(0, Math.min(8, departures.size()))) {
			int t = (Integer) dep[0];
			DataSet.Line line = (DataSet.Line) dep[1];
			sb.append("<Connection>").append(element("Name", line.name)).append(element("Kind", line.kind))
					.append(element("Destination", line.destination)).append(element("Time", hhmm(t))).append("<Stops>");
			sb.append("<Stop>").append(element("Station", station)).append(element("Time", hhmm(t))).append("</Stop>");
			for (int i = 0; i < line.stops.size(); i++)
				sb.append("<Stop>").append(element("Station", line.stops.get(i))).append(element("Time", hhmm(t + line.offsets.get(i)))).append("</Stop>");
			sb.append("</Stops></Connection>");
		}
		return sb.toString();
	}

	private static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}

	// TwitterServices.asmx: GetTweets, GetTweetsByHashTag

	private static String tweets(DataSet d, Soap s, ZonedDateTime now) {
		String name = s.param("screenName").replaceFirst("^@", ""), tag = "#" + s.param("hashTag").replaceFirst("^#", "");
		if (!s.method.equals("GetTweets") && !s.method.equals("GetTweetsByHashTag"))
			return null;
		boolean byName = s.method.equals("GetTweets");
		DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		StringBuilder sb = new StringBuilder();
		d.tweets.stream().sorted(Comparator.comparingInt(t -> t.minutesAgo)).filter(t -> byName ? t.screenName.equalsIgnoreCase(name)
				: t.text.toLowerCase(Locale.ROOT).contains(tag.toLowerCase(Locale.ROOT))).forEach(t -> {
					CRC32 id = new CRC32();
					id.update((t.screenName + t.text).getBytes(StandardCharsets.UTF_8));
					sb.append("<Tweet>").append(element("created_at", format.format(now.minusMinutes(t.minutesAgo))))
							.append(element("id", id.getValue())).append(element("text", t.text)).append(element("name", t.name))
							.append(element("screen_name", t.screenName)).append("</Tweet>");
				});
		return sb.toString();
	}

	// Web pages of the data: pages/HOST/PATH

	private Reply page(DataSet d, String host, String path) throws IOException {
		File root = new File(d.dir, "pages").getCanonicalFile();
		File f = new File(root, host + path).getCanonicalFile();
		if (f.isDirectory())
			f = new File(f, "index.html");
		if (!f.toPath().startsWith(root.toPath()) || !f.isFile())
			return Reply.text(404, "text/plain", "the stand-in has nothing at http://" + host + path);
		String type = f.getName().endsWith(".html") ? "text/html; charset=utf-8" : f.getName().endsWith(".css") ? "text/css" : "text/plain; charset=utf-8";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new StandIn(port, new File(args.length > 1 ? args[1] : "stubs/data")).start();
		System.out.println("stand-in listening on 127.0.0.1:" + port);
	}
}
