import com.calterix.android.geoitems.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the app's servers, not the real thing: GeoItems files and route
 * bundles in the project's binary format, written through the project's own Serializer.
 */
final class Binary {
	private Binary() {
	}

	/** HashTools.GetHash / GOinHash.GetHash of a class name. */
	static int hash(String name) {
		int h = 173;
		for (char c : name.toLowerCase().toCharArray())
			h = h * 37 + c;
		return h;
	}

	private static byte[] write(Consumer<Serializer> body) throws IOException {
		File f = File.createTempFile("standin", ".bin");
		try {
			Serializer ser = new Serializer(f);
			body.accept(ser);
			ser.close();
			return Files.readAllBytes(f.toPath());
		} finally {
			f.delete();
		}
	}

	static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(out)) {
			z.write(data);
		}
		return out.toByteArray();
	}

	/** A GeoItems file (GeoItems.serialize) of the items in a language. */
	static byte[] geoItems(DataSet data, List<DataSet.Item> items, String language, ZonedDateTime now) throws IOException {
		return write(ser -> {
			ser.writeObjectHashID(hash("GeoItems"));
			ser.writeVersion((short) 1);
			ser.writeCount(items.size());
			for (DataSet.Item item : items) {
				if (item.area) {
					ser.writeObjectHashID(hash("GeoAreaItem"));
					ser.writeVersion((short) 1);
					ser.writeCount(item.lat.length);
					for (int i = 0; i < item.lat.length; i++) {
						ser.writeDouble(item.lat[i]);
						ser.writeDouble(item.lon[i]);
					}
					ser.writeInt(item.level);
				} else {
					ser.writeObjectHashID(hash("GeoPosItem"));
					ser.writeVersion((short) 1);
					ser.writeDouble(item.lat[0]);
					ser.writeDouble(item.lon[0]);
					ser.writeInt(item.level);
				}
				ser.writeObjectHashID(hash("GeoItem"));
				ser.writeVersion((short) 1);
				ser.writeUUID(item.uid);
				properties(ser, data.properties(item, language, now));
			}
		});
	}

	private static void properties(Serializer ser, Map<String, String> props) {
		ser.writeCount(props.size());
		for (Map.Entry<String, String> e : props.entrySet()) {
			ser.writeUnicodeString(e.getKey());
			ser.writeUnicodeString(e.getValue());
		}
	}

	private static void edge(Serializer ser, int id, float costs, int start, int end, Map<String, String> props) {
		ser.writeObjectHashID(hash("RouteEdge"));
		ser.writeVersion((short) 1);
		ser.writeInt(id);
		ser.writeFloat(costs);
		ser.writeInt(start);
		ser.writeInt(end);
		properties(ser, props);
	}

	/**
	 * The route bundle zip: one RouteMap per level (Map1 the lowest), ways as edges both ways
	 * costing their length in metres, lifts as map links both ways, and GPSRef.dat.
	 */
	static byte[] routeBundle(DataSet data) throws IOException {
		TreeSet<Integer> levels = new TreeSet<>();
		Map<String, Integer> vertexIds = new HashMap<>();
		Map<String, float[]> local = new HashMap<>();
		int next = 1;
		for (DataSet.Node node : data.nodes.values()) {
			levels.add(node.level);
			vertexIds.put(node.id, next++);
			local.put(node.id, data.local(node.lat, node.lon));
		}
		List<Integer> levelList = new ArrayList<>(levels);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] edgeId = { 1 };
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int m = 0; m < levelList.size(); m++) {
				int level = levelList.get(m), mapId = m + 1;
				List<DataSet.Node> vertices = new ArrayList<>();
				float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
				for (DataSet.Node node : data.nodes.values()) {
					if (node.level != level)
						continue;
					vertices.add(node);
					float[] p = local.get(node.id);
					left = Math.min(left, p[0] - 60);
					right = Math.max(right, p[0] + 60);
					top = Math.min(top, p[1] - 60);
					bottom = Math.max(bottom, p[1] + 60);
				}
				List<String[]> edges = new ArrayList<>(), links = new ArrayList<>();
				for (String[] way : data.ways) {
					if (data.nodes.get(way[0]).level == level && data.nodes.get(way[1]).level == level) {
						edges.add(way);
						edges.add(new String[] { way[1], way[0] });
					}
				}
				for (String[] lift : data.lifts) {
					if (data.nodes.get(lift[1]).level == level)
						links.add(new String[] { lift[1], lift[2], lift.length > 3 ? lift[3] : "20" });
					if (data.nodes.get(lift[2]).level == level)
						links.add(new String[] { lift[2], lift[1], lift.length > 3 ? lift[3] : "20" });
				}
				float[] rect = { left, top, right, bottom };
				String name = data.levelNames.getOrDefault(level, "Level " + level);
				byte[] map = write(ser -> {
					ser.writeObjectHashID(hash("RouteMap"));
					ser.writeVersion((short) 1);
					ser.writeInt(mapId);
					ser.writeUnicodeString(name);
					for (float f : rect)
						ser.writeFloat(f);
					ser.writeCount(vertices.size());
					for (DataSet.Node node : vertices) {
						float[] p = local.get(node.id);
						ser.writeObjectHashID(hash("RouteVertex"));
						ser.writeVersion((short) 1);
						ser.writeInt(vertexIds.get(node.id));
						ser.writeFloat(p[0]);
						ser.writeFloat(p[1]);
						ser.writeFloat(node.level * 3);
						properties(ser, node.props);
					}
					ser.writeCount(edges.size());
					for (String[] e : edges) {
						float[] a = local.get(e[0]), b = local.get(e[1]);
						edge(ser, edgeId[0]++, (float) Math.hypot(a[0] - b[0], a[1] - b[1]), vertexIds.get(e[0]), vertexIds.get(e[1]), Map.of());
					}
					ser.writeCount(links.size());
					for (String[] l : links) {
						ser.writeObjectHashID(hash("RouteMapLink"));
						ser.writeVersion((short) 1);
						ser.writeInt(levelList.indexOf(data.nodes.get(l[1]).level) + 1);
						edge(ser, edgeId[0]++, Float.parseFloat(l[2]), vertexIds.get(l[0]), vertexIds.get(l[1]), new TreeMap<>(Map.of("KIND", "LIFT")));
					}
				});
				zip.putNextEntry(new ZipEntry("Map" + mapId));
				zip.write(map);
				zip.closeEntry();
			}
			byte[] gpsRef = write(ser -> {
				ser.writeObjectHashID(hash("RouteGPSRef"));
				ser.writeVersion((short) 1);
				ser.writeDouble(data.refLat);
				ser.writeDouble(data.refLon);
			});
			zip.putNextEntry(new ZipEntry("GPSRef.dat"));
			zip.write(gpsRef);
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
