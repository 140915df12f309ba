/*
 * Checked exception that carries only a message string.
 */
package android.taobao.filecache;

public class FileCacheException extends Exception {

	public FileCacheException(String error) {

		super(error);

	}

}
