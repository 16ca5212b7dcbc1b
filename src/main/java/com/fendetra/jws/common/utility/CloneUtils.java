package com.fendetra.jws.common.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copy of a Serializable object, written out and read back, so the copy shares no arrays with
 * the original.
 */
public class CloneUtils {

	public static Object cloneSerializableObject(Object obj)
			throws IOException, ClassNotFoundException, CloneNotSupportedException {
		if (obj == null) {
			return null;
		}
		// Only the top object is checked here. A non-serializable field still throws
		// NotSerializableException from writeObject.
		if (!(obj instanceof Serializable)) {
			throw new CloneNotSupportedException(obj.getClass().getName());
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(obj);
		// The stream is closed before bout is read, so its buffered block data is flushed.
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
