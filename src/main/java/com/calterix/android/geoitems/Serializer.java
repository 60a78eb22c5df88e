package com.calterix.android.geoitems;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes the binary format of GeoItems files, route bundles and the favourites file: big-endian
 * numbers, an object hash ID written like an int, strings as an int byte count followed by the
 * bytes (UTF-16LE for unicode strings, UTF-8 for plain ones). A failed write throws
 * UncheckedIOException.
 */
public class Serializer {
	private final DataOutputStream out;

	public Serializer(File file) {
		DataOutputStream stream = null;
		try {
			stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		} catch (IOException ex) {
		}
		out = stream;
	}

	public void close() {
		try {
			if (out != null)
				out.close();
		} catch (IOException ex) {
		}
	}

	private DataOutputStream out() throws IOException {
		if (out == null)
			throw new IOException("not open");
		return out;
	}

	public void writeInt(int value) {
		try {
			out().writeInt(value);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void writeObjectHashID(int hashID) {
		writeInt(hashID);
	}

	public void writeCount(int count) {
		writeInt(count);
	}

	public void writeVersion(short version) {
		try {
			out().writeShort(version);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void writeFloat(float value) {
		writeInt(Float.floatToIntBits(value));
	}

	public void writeDouble(double value) {
		try {
			out().writeDouble(value);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void writeUUID(UUID uuid) {
		try {
			out().writeLong(uuid.getMostSignificantBits());
			out().writeLong(uuid.getLeastSignificantBits());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void writeCountedBytes(byte[] data) {
		writeInt(data.length);
		try {
			out().write(data);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void writeUnicodeString(String value) {
		writeCountedBytes(value.getBytes(StandardCharsets.UTF_16LE));
	}

	public void writeString(String value) {
		writeCountedBytes(value.getBytes(StandardCharsets.UTF_8));
	}
}
