/*
 * Converts a value to bytes with ObjectOutputStream and back with ObjectInputStream. Any IO
 * failure becomes an IllegalArgumentException that keeps the cause, and so does a class that
 * cannot be found on reading, as does a value that cannot be serialized.
 */
package com.xz.common.utils.redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns cached values into bytes and back with Java's own object serialization.
 */
public class RedisSerializeUtils {

	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalArgumentException("序列化失败", e);
		}
		// The bytes are taken after the try block has closed the stream, so anything the object
		// stream still buffered has been flushed into the array.
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("反序列化失败", e);
		}
	}
}
