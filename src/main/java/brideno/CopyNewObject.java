package brideno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copy of a serializable object (used for the POST key/value lists, so a worker thread gets
 * its own copy while the caller clears and refills the original).
 */
public class CopyNewObject<T> {

	public CopyNewObject() {
	}

	/**
	 * Copies obj by writing it to a byte stream and reading it back. Everything it holds must be
	 * Serializable (ArrayList<String[]> is); otherwise CloneNotSupportedException is thrown.
	 */
	@SuppressWarnings("unchecked")
	public <E> E cloneobject(E obj) throws CloneNotSupportedException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing flushes the object stream, so bos holds every byte before toByteArray() is
			// read.
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			E copy = (E) ois.readObject();
			ois.close();
			return copy;
		} catch (IOException | ClassNotFoundException e) {
			// IO and class-lookup failures both become CloneNotSupportedException with the cause
			// attached, so callers catch one checked type.
			CloneNotSupportedException ce = new CloneNotSupportedException("对象复制失败: " + e);
			ce.initCause(e);
			throw ce;
		}
	}
}
