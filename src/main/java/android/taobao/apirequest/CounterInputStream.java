/*
 * Input stream wrapper that keeps a running total of bytes read through it in bytesRead.
 */
package android.taobao.apirequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 包含获取已读读取字节数的InputStream, 有简单的进度计算功能
 **/
public class CounterInputStream extends FilterInputStream {

    int bytesRead = 0;

    protected CounterInputStream(InputStream in) {
	super(in);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
	// FilterInputStream.read(byte[]) delegates to read(byte[], int, int), which does the counting
	int byteCount = super.read(buffer);
	return byteCount;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
	int byteCount = super.read(buffer, offset, length);
	// Only positive counts are added, so the -1 returned at end of stream and zero-length reads
	// leave the total unchanged.
	if (byteCount > 0) {
	    bytesRead += byteCount;
	}
	return byteCount;
    }

}
