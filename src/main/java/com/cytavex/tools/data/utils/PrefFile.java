package com.cytavex.tools.data.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small typed key/value store that serialises to bytes (getData) and back (PrefFile(byte[])),
 * so it can be kept in any file store.
 *
 * Format: the magic "PREF", an int count, then per entry its key (UTF), a type byte (S string,
 * I int, L long, B boolean) and the value.
 */
public class PrefFile {

	private static final int MAGIC = 0x50524546; // "PREF"

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public PrefFile() {
	}

	/**
	 * @throws IOException when data is not what getData produced
	 */
	public PrefFile(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("no data");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		if (in.readInt() != MAGIC) {
			throw new IOException("not a preference file");
		}
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("corrupted preference file");
		}
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			int type = in.readByte();
			switch (type) {
				case 'S':
					values.put(key, in.readUTF());
					break;
				case 'I':
					values.put(key, Integer.valueOf(in.readInt()));
					break;
				case 'L':
					values.put(key, Long.valueOf(in.readLong()));
					break;
				case 'B':
					values.put(key, Boolean.valueOf(in.readBoolean()));
					break;
				default:
					throw new IOException("corrupted preference file: unknown type " + type);
			}
		}
	}

	public synchronized byte[] getData() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(MAGIC);
			out.writeInt(values.size());
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				out.writeUTF(entry.getKey());
				Object value = entry.getValue();
				if (value instanceof String) {
					out.writeByte('S');
					out.writeUTF((String) value);
				} else if (value instanceof Integer) {
					out.writeByte('I');
					out.writeInt((Integer) value);
				} else if (value instanceof Long) {
					out.writeByte('L');
					out.writeLong((Long) value);
				} else {
					out.writeByte('B');
					out.writeBoolean((Boolean) value);
				}
			}
			out.flush();
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	public synchronized boolean hasKey(String key) {
		return values.containsKey(key);
	}

	/**
	 * @return the value, or null when the key is absent or holds another type
	 */
	public synchronized String getValueString(String key) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : null;
	}

	public synchronized int getValueInt(String key, int defaultValue) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public synchronized long getValueLong(String key, long defaultValue) {
		Object value = values.get(key);
		return value instanceof Long ? (Long) value : defaultValue;
	}

	public synchronized boolean getValueBool(String key, boolean defaultValue) {
		Object value = values.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/**
	 * A null value removes the key.
	 */
	public synchronized void putString(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public synchronized void putInt(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	public synchronized void putLong(String key, long value) {
		values.put(key, Long.valueOf(value));
	}

	public synchronized void removeValue(String key) {
		values.remove(key);
	}
}
