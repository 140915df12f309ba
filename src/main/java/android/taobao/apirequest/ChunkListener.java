/*
 * Receives one notification per chunk, carrying its number, data size, content length and eTag.
 */
package android.taobao.apirequest;

public interface ChunkListener {
	public void onChunkReceived(int chunkNumb, int chunkDataSize, long contentLength, String eTag);
}
