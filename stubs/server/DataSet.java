import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * Part of the stand-in for the app's servers, not the real thing: the fair's data, read from the
 * plain text files in one directory (stubs/data). Lines starting with # are comments.
 *
 * index.txt: "location ID LAT LON NAME" (the fair's centre; all x/y below are metres east/north
 * of it), "ping MARKER", "floor LEVEL #rrggbb" (map tile colour; * for other levels),
 * "kind TILENAME LOD plain|gzip FILE..." (which items a tile kind has, at which level of detail),
 * "strings TILENAME FILE" (KEY=value lines that become MEPLAN_LOCALIZATION items of that kind).
 * Item files: "[id] at X Y LEVEL", "[id] area LEVEL X,Y X,Y ..." or "[id]" (at the centre) opens
 * an item, KEY=value lines follow; KEY@DEU=value is the value in tiles named KIND-DEU. In values
 * {ref:id} is that item's UID, {pos:X Y LEVEL} is "(lat|lon|level)", {day+N:PATTERN} and
 * {min-N:PATTERN} are the current time moved by days or minutes, formatted.
 * routes.txt, timetable.txt, tweets.txt and images.txt say their format at their top; pages/HOST/PATH
 * are web pages served as they are.
 */
final class DataSet {
	private static final double RE = 6378137, RP = 6356752.314;
	private static final Pattern TOKEN = Pattern.compile("\\{(ref|pos|day|min):?([^}]*)\\}");

	static final class Item {
		final String id;
		final UUID uid;
		final boolean area;
		final int level;
		final double[] lat, lon;
		final Map<String, String> props = new LinkedHashMap<>();

		Item(String id, boolean area, int level, double[] lat, double[] lon) {
			this.id = id;
			this.uid = UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
			this.area = area;
			this.level = level;
			this.lat = lat;
			this.lon = lon;
		}

		/** The point that decides the item's tile: its position or its bounding box's centre. */
		double[] anchor() {
			double a = lat[0], b = lat[0], c = lon[0], d = lon[0];
			for (int i = 1; i < lat.length; i++) {
				a = Math.min(a, lat[i]);
				b = Math.max(b, lat[i]);
				c = Math.min(c, lon[i]);
				d = Math.max(d, lon[i]);
			}
			return new double[] { (a + b) / 2, (c + d) / 2 };
		}
	}

	static final class Kind {
		final String name;
		final int lod;
		final boolean gzip;
		final List<Item> items = new ArrayList<>();

		Kind(String name, int lod, boolean gzip) {
			this.name = name;
			this.lod = lod;
			this.gzip = gzip;
		}
	}

	static final class Node {
		final String id;
		final double lat, lon;
		final int level;
		final Map<String, String> props = new TreeMap<>();

		Node(String id, double lat, double lon, int level) {
			this.id = id;
			this.lat = lat;
			this.lon = lon;
			this.level = level;
		}
	}

	static final class Line {
		String name, kind, destination;
		int first, last, every;
		final List<String> stops = new ArrayList<>();
		final List<Integer> offsets = new ArrayList<>();
	}

	static final class Tweet {
		int minutesAgo;
		String screenName, name, text;
	}

	static final class Image {
		int width, height, rgb;
		String shape;
	}

	final File dir;
	final String today;
	final int revision;
	int locationId;
	double lat0, lon0;
	String locationName = "", pingMarker = "";
	final Map<Integer, Integer> floorColours = new HashMap<>();
	int otherFloorColour = 0xeeeeee;
	final Map<String, Kind> kinds = new LinkedHashMap<>();
	final Map<String, Item> items = new HashMap<>();
	double refLat, refLon;
	String bundleName = "Routes";
	int bundleVersion = 1;
	final Map<Integer, String> levelNames = new TreeMap<>();
	final Map<String, Node> nodes = new LinkedHashMap<>();
	final List<String[]> ways = new ArrayList<>();
	final List<String[]> lifts = new ArrayList<>();
	final Map<String, String> stations = new LinkedHashMap<>();
	final Map<String, List<Line>> lines = new HashMap<>();
	final List<Tweet> tweets = new ArrayList<>();
	final Map<String, Image> images = new HashMap<>();

	DataSet(File dir, String today) throws IOException {
		this.dir = dir;
		this.today = today;
		this.revision = revision(dir, today);
		readIndex();
		refLat = lat0;
		refLon = lon0;
		readRoutes();
		readTimetable();
		readTweets();
		readImages();
		checkRefs();
	}

	/** Changes whenever a data file is added, removed or rewritten; cheap to compute. */
	static long stamp(File dir) throws IOException {
		long result = 17;
		for (Path p : files(dir)) {
			File f = p.toFile();
			result = result * 31 + p.hashCode();
			result = result * 31 + f.length();
			result = result * 31 + f.lastModified();
		}
		return result;
	}

	/** Above 0, from every data file's name and content and the day (event dates follow the day). */
	static int revision(File dir, String today) throws IOException {
		CRC32 crc = new CRC32();
		for (Path p : files(dir)) {
			crc.update(dir.toPath().relativize(p).toString().getBytes(StandardCharsets.UTF_8));
			crc.update(Files.readAllBytes(p));
		}
		crc.update(today.getBytes(StandardCharsets.UTF_8));
		return (int) (crc.getValue() % 2_000_000_000L) + 1;
	}

	private static List<Path> files(File dir) throws IOException {
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			return s.filter(Files::isRegularFile).sorted().toList();
		}
	}

	private List<String> lines(String name, boolean required) throws IOException {
		File f = new File(dir, name);
		if (!f.exists() && !required)
			return List.of();
		List<String> result = new ArrayList<>();
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			result.add(l.trim().startsWith("#") ? "" : l.trim());
		return result;
	}

	private static IOException error(String file, int line, String message) {
		return new IOException(file + ":" + (line + 1) + ": " + message);
	}

	double lat(double north) {
		return lat0 + north * 360 / (2 * Math.PI * RP);
	}

	double lon(double east) {
		return lon0 + east * 360 / (2 * Math.PI * Math.cos(Math.toRadians(lat0)) * RE);
	}

	/** Local metres of the route bundle: the GPS reference at (5000, 5000), y to the south. */
	float[] local(double lat, double lon) {
		double equator = 2 * Math.PI * Math.cos(Math.toRadians(refLat)) * RE, pole = 2 * Math.PI * RP;
		return new float[] { (float) (5000 + (lon - refLon) * equator / 360), (float) (5000 - (lat - refLat) * pole / 360) };
	}

	/** Web Mercator tile of a position at a level of detail (2^lod tiles per axis). */
	static int[] tile(double lat, double lon, int lod) {
		lat = Math.max(-85.05112878, Math.min(85.05112878, lat));
		double x = (lon + 180) / 360, s = Math.sin(Math.toRadians(lat));
		double y = 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
		int n = 1 << lod;
		return new int[] { Math.min(n - 1, (int) (x * n)), Math.min(n - 1, (int) (y * n)) };
	}

	/** A tile name without its language: POIS-ENG[BUNDLE] is POIS[BUNDLE] in ENG. */
	Kind kind(String tileName) {
		return kinds.get(tileName.toUpperCase().replaceFirst("^(.+?)-[A-Z]{3}(\\[|$)", "$1$2"));
	}

	static String language(String tileName) {
		Matcher m = Pattern.compile("^.+?-([A-Z]{3})(\\[.*)?$").matcher(tileName.toUpperCase());
		return m.matches() ? m.group(1) : "";
	}

	private void readIndex() throws IOException {
		List<String> index = lines("index.txt", true);
		for (int n = 0; n < index.size(); n++) {
			String[] w = index.get(n).split("\\s+");
			switch (w[0]) {
			case "":
				break;
			case "location":
				locationId = Integer.parseInt(w[1]);
				lat0 = Double.parseDouble(w[2]);
				lon0 = Double.parseDouble(w[3]);
				locationName = String.join(" ", List.of(w).subList(4, w.length));
				break;
			case "ping":
				pingMarker = w[1];
				break;
			case "floor":
				if (w[1].equals("*"))
					otherFloorColour = Integer.parseInt(w[2].substring(1), 16);
				else
					floorColours.put(Integer.parseInt(w[1]), Integer.parseInt(w[2].substring(1), 16));
				break;
			case "kind": {
				Kind kind = new Kind(w[1].toUpperCase(), Integer.parseInt(w[2]), w[3].equals("gzip"));
				kinds.put(kind.name, kind);
				for (int i = 4; i < w.length; i++)
					readItems(w[i], kind);
				for (Item item : kind.name.equals("BUILDINGS") ? kind.items : List.<Item>of())
					if (!item.props.containsKey("LEVELS") || !item.props.containsKey("LEVELNAMES"))
						throw error("index.txt", n, "building " + item.id + " needs LEVELS and LEVELNAMES");
				break;
			}
			case "strings":
				readStrings(w[2], kinds.get(w[1].toUpperCase()));
				break;
			default:
				throw error("index.txt", n, "unknown line");
			}
		}
	}

	private void readItems(String file, Kind kind) throws IOException {
		List<String> ls = lines(file, true);
		Item item = null;
		for (int n = 0; n < ls.size(); n++) {
			String t = ls.get(n);
			if (t.isEmpty())
				continue;
			if (t.startsWith("[")) {
				int close = t.indexOf(']');
				String[] w = t.substring(close + 1).trim().split("\\s+");
				try {
					item = item(t.substring(1, close).trim(), w);
				} catch (RuntimeException ex) {
					throw error(file, n, "bad item line: " + ex);
				}
				kind.items.add(item);
			} else {
				int eq = t.indexOf('=');
				if (item == null || eq <= 0)
					throw error(file, n, "expected [id] or KEY=value");
				item.props.put(t.substring(0, eq).trim().toUpperCase(), t.substring(eq + 1).trim());
			}
		}
	}

	private Item item(String id, String[] w) throws IOException {
		Item item;
		if (w[0].equals("at")) {
			item = new Item(id, false, Integer.parseInt(w[3]), new double[] { lat(Double.parseDouble(w[2])) },
					new double[] { lon(Double.parseDouble(w[1])) });
		} else if (w[0].equals("area")) {
			double[] lat = new double[w.length - 2], lon = new double[w.length - 2];
			for (int i = 2; i < w.length; i++) {
				String[] xy = w[i].split(",");
				lon[i - 2] = lon(Double.parseDouble(xy[0]));
				lat[i - 2] = lat(Double.parseDouble(xy[1]));
			}
			item = new Item(id, true, Integer.parseInt(w[1]), lat, lon);
		} else if (w[0].isEmpty()) {
			item = new Item(id, false, 0, new double[] { lat0 }, new double[] { lon0 });
		} else {
			throw new IllegalArgumentException(w[0]);
		}
		if (items.put(id, item) != null)
			throw new IOException("item id used twice: " + id);
		return item;
	}

	private void readStrings(String file, Kind kind) throws IOException {
		Map<String, Item> byKey = new LinkedHashMap<>();
		List<String> ls = lines(file, true);
		for (int n = 0; n < ls.size(); n++) {
			String t = ls.get(n);
			int eq = t.indexOf('=');
			if (t.isEmpty())
				continue;
			if (eq <= 0)
				throw error(file, n, "expected KEY=value");
			String[] key = t.substring(0, eq).trim().split("@");
			Item item = byKey.get(key[0]);
			if (item == null) {
				item = item("string:" + key[0], new String[] { "" });
				item.props.put("KIND", "MEPLAN_LOCALIZATION");
				item.props.put("NAME", key[0]);
				byKey.put(key[0], item);
				kind.items.add(item);
			}
			item.props.put(key.length > 1 ? "VALUE@" + key[1].toUpperCase() : "VALUE", t.substring(eq + 1).trim());
		}
	}

	private void readRoutes() throws IOException {
		List<String> ls = lines("routes.txt", false);
		for (int n = 0; n < ls.size(); n++) {
			String[] w = ls.get(n).split("\\s+");
			switch (w[0]) {
			case "":
				break;
			case "gpsref":
				refLat = Double.parseDouble(w[1]);
				refLon = Double.parseDouble(w[2]);
				break;
			case "bundle":
				bundleName = w[1];
				bundleVersion = Integer.parseInt(w[2]);
				break;
			case "level":
				levelNames.put(Integer.parseInt(w[1]), String.join(" ", List.of(w).subList(2, w.length)));
				break;
			case "node": {
				Node node = new Node(w[1], lat(Double.parseDouble(w[3])), lon(Double.parseDouble(w[2])), Integer.parseInt(w[4]));
				for (int i = 5; i < w.length; i++)
					node.props.put(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
				if (nodes.put(node.id, node) != null)
					throw error("routes.txt", n, "node id used twice");
				break;
			}
			case "way":
				for (int i = 2; i < w.length; i++)
					ways.add(new String[] { w[i - 1], w[i] });
				break;
			case "lift":
				lifts.add(w);
				break;
			default:
				throw error("routes.txt", n, "unknown line");
			}
		}
		for (String[] pair : ways)
			for (String id : pair)
				if (!nodes.containsKey(id))
					throw new IOException("routes.txt: unknown node " + id);
		for (String[] lift : lifts)
			if (!nodes.containsKey(lift[1]) || !nodes.containsKey(lift[2]))
				throw new IOException("routes.txt: unknown node in " + String.join(" ", lift));
	}

	private void readTimetable() throws IOException {
		List<String> ls = lines("timetable.txt", false);
		String station = null;
		for (int n = 0; n < ls.size(); n++) {
			String t = ls.get(n);
			if (t.startsWith("station ")) {
				String[] w = t.split("\\s+", 3);
				station = w[1];
				stations.put(station, w[2]);
				lines.put(station, new ArrayList<>());
			} else if (t.startsWith("line ") && station != null) {
				String[] c = t.substring(5).split("\\|");
				Line line = new Line();
				line.name = c[0].trim();
				line.kind = c[1].trim();
				line.destination = c[2].trim();
				line.first = minutes(c[3].trim());
				line.last = minutes(c[4].trim());
				line.every = Integer.parseInt(c[5].trim());
				for (String stop : c[6].split(";")) {
					int plus = stop.lastIndexOf('+');
					line.stops.add(stop.substring(0, plus).trim());
					line.offsets.add(Integer.parseInt(stop.substring(plus + 1).trim()));
				}
				lines.get(station).add(line);
			} else if (!t.isEmpty()) {
				throw error("timetable.txt", n, "expected a station or line");
			}
		}
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	private void readTweets() throws IOException {
		for (String t : lines("tweets.txt", false)) {
			if (t.isEmpty())
				continue;
			String[] c = t.split("\\|", 4);
			Tweet tweet = new Tweet();
			tweet.minutesAgo = Integer.parseInt(c[0].trim());
			tweet.screenName = c[1].trim();
			tweet.name = c[2].trim();
			tweet.text = c[3].trim();
			tweets.add(tweet);
		}
	}

	private void readImages() throws IOException {
		for (String t : lines("images.txt", false)) {
			if (t.isEmpty())
				continue;
			String[] w = t.split("\\s+");
			Image image = new Image();
			String[] size = w[1].split("x");
			image.width = Integer.parseInt(size[0]);
			image.height = Integer.parseInt(size[1]);
			image.shape = w[2];
			image.rgb = Integer.parseInt(w[3].substring(1), 16);
			images.put(w[0].replaceFirst("^https?://", "").toLowerCase(Locale.ROOT), image);
		}
	}

	/** Every {ref:id} names an item; and no two property keys collide in the app's key cache. */
	private void checkRefs() throws IOException {
		Map<Integer, String> keysByHash = new HashMap<>();
		for (Item item : items.values()) {
			for (Map.Entry<String, String> e : item.props.entrySet()) {
				Matcher m = TOKEN.matcher(e.getValue());
				while (m.find())
					if (m.group(1).equals("ref") && !items.containsKey(m.group(2).trim()))
						throw new IOException("item " + item.id + ": unknown ref " + m.group(2));
				String key = e.getKey().split("@")[0];
				String other = keysByHash.putIfAbsent(keyHash(key), key);
				if (other != null && !other.equals(key))
					System.err.println("stand-in: the keys " + key + " and " + other + " collide in GeoItem.getHash");
			}
		}
	}

	/** The app's GeoItem.getHash over the key's UTF-16LE bytes. */
	private static int keyHash(String key) {
		byte[] b = key.getBytes(StandardCharsets.UTF_16LE);
		int h = 0;
		for (int i = 0; i < b.length; i++)
			h += (i + 1) * b[i];
		return h;
	}

	/** The item's properties for a language (e.g. DEU, or "" for the default), tokens expanded. */
	Map<String, String> properties(Item item, String language, ZonedDateTime now) {
		Map<String, String> result = new TreeMap<>();
		for (Map.Entry<String, String> e : item.props.entrySet()) {
			String[] key = e.getKey().split("@");
			if (key.length == 1)
				result.putIfAbsent(key[0], expand(e.getValue(), now));
			else if (key[1].equals(language))
				result.put(key[0], expand(e.getValue(), now));
		}
		return result;
	}

	String expand(String value, ZonedDateTime now) {
		Matcher m = TOKEN.matcher(value);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String arg = m.group(2).trim(), out;
			switch (m.group(1)) {
			case "ref":
				out = items.get(arg).uid.toString();
				break;
			case "pos": {
				String[] w = arg.split("\\s+");
				out = String.format(Locale.ROOT, "(%.7f|%.7f|%s)", lat(Double.parseDouble(w[1])), lon(Double.parseDouble(w[0])), w[2]);
				break;
			}
			default: {
				int colon = arg.indexOf(':');
				long amount = Long.parseLong(arg.substring(0, colon).replace("+", ""));
				ZonedDateTime t = m.group(1).equals("day") ? now.plusDays(amount) : now.plusMinutes(amount);
				out = DateTimeFormatter.ofPattern(arg.substring(colon + 1), Locale.ENGLISH).format(t);
			}
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(out));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
