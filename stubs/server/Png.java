import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the app's servers, not the real thing: plain placeholder PNGs, one
 * colour on a transparent ground in one of the shapes fill, circle, triangle (pointing up) or pin
 * (pointing down).
 */
final class Png {
	private Png() {
	}

	static byte[] image(int width, int height, String shape, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + width * 4];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean in = inside(shape, (x + 0.5) / width, (y + 0.5) / height);
					int i = 1 + x * 4;
					row[i] = (byte) (rgb >> 16);
					row[i + 1] = (byte) (rgb >> 8);
					row[i + 2] = (byte) rgb;
					row[i + 3] = (byte) (in ? 255 : 0);
				}
				z.write(row);
			}
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		try {
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 6, 0, 0, 0 }); // 8 bits, RGBA
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	/** u, v in 0..1 from the top left. */
	private static boolean inside(String shape, double u, double v) {
		switch (shape) {
		case "circle":
			return (u - 0.5) * (u - 0.5) + (v - 0.5) * (v - 0.5) <= 0.25;
		case "triangle":
			return Math.abs(u - 0.5) <= v / 2;
		case "pin":
			return Math.abs(u - 0.5) <= (1 - v) / 2;
		default:
			return true;
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(t);
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
