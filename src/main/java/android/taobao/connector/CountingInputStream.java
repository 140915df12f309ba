/*
 * Keeps a running total in the package-visible count field, which callers read directly. The field
 * is not volatile and is updated only by the thread doing the reads.
 */
package android.taobao.connector;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes delivered through the array reads; single-byte read() and skip() are not counted.
 */
class CountingInputStream extends FilterInputStream{
	int count = 0;

	protected CountingInputStream(InputStream in) {
		super(in);
	}

	public int read(byte[] buffer) throws IOException {
		int read;
		read = super.read(buffer);
		// End of stream (-1) and zero-length reads leave the count unchanged.
		if (read > 0) {
			count+=read;
		}
		return read;
	}

	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int read;
		read = super.read(buffer,byteOffset, byteCount);
		// Same rule as the one-argument read: only positive counts are added.
		if (read > 0) {
			count+=read;
		}
		return read;
	}
}
