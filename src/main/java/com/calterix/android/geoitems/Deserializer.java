package com.calterix.android.geoitems;

import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Reads what Serializer writes. Reads throw IOException, also when the file could not be opened.
 */
public class Deserializer {
	private final DataInputStream in;

	public Deserializer(File file) {
		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
		} catch (IOException ex) {
		}
		in = stream == null ? null : new DataInputStream(new BufferedInputStream(stream));
	}

	public Deserializer(InputStream stream) {
		in = new DataInputStream(new BufferedInputStream(stream));
	}

	public void close() {
		try {
			if (in != null)
				in.close();
		} catch (IOException ex) {
		}
	}

	private DataInputStream in() throws IOException {
		if (in == null)
			throw new IOException("not open");
		return in;
	}

	public int readInt() throws IOException {
		return in().readInt();
	}

	/** Reads the next int and leaves it in the stream. */
	public int peekInt() throws IOException {
		in().mark(4);
		int value = in.readInt();
		in.reset();
		return value;
	}

	/** Reads an object hash ID; true when it is the expected one. */
	public boolean readAndTestObjectHashID(int hashID) throws IOException {
		return readInt() == hashID;
	}

	public short readVersion() throws IOException {
		return in().readShort();
	}

	public boolean readAndTestVersion(short version) throws IOException {
		return readVersion() == version;
	}

	public int readCount() throws IOException {
		return readInt();
	}

	public float readFloat() throws IOException {
		return in().readFloat();
	}

	public double readDouble() throws IOException {
		return in().readDouble();
	}

	public UUID readUUID() throws IOException {
		return new UUID(in().readLong(), in.readLong());
	}

	/** Fills the whole buffer. */
	public void readBytes(byte[] buffer) throws IOException {
		in().readFully(buffer);
	}

	private byte[] readCountedBytes() throws IOException {
		int length = readInt();
		if (length < 0)
			throw new IOException("negative length " + length);
		byte[] data = new byte[length];
		readBytes(data);
		return data;
	}

	/** Returns the UTF-16LE bytes of a unicode string. */
	public byte[] readUnicodeBytes() throws IOException {
		return readCountedBytes();
	}

	public String readUnicodeString() throws IOException {
		return new String(readUnicodeBytes(), StandardCharsets.UTF_16LE);
	}

	public String readString() throws IOException {
		return new String(readCountedBytes(), StandardCharsets.UTF_8);
	}

	/** A count, then that many pairs of unicode key and value. */
	public TreeMap<String, String> readProperties() throws IOException {
		TreeMap<String, String> result = new TreeMap<String, String>();
		int count = readCount();
		for (int i = 0; i < count; i++) {
			String key = readUnicodeString();
			result.put(key, readUnicodeString());
		}
		return result;
	}

	/** left, top, right, bottom */
	public RectF readRectF() throws IOException {
		return new RectF(readFloat(), readFloat(), readFloat(), readFloat());
	}
}
