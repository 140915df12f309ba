package android.taobao.filecache;

/**
 * Consulted on overflow to spare files from deletion.
 */
public interface KeepPolicy {
	/**
	 * 定义是否应该保留某个文件
	 * @param file 绝对路径
	 * @return true 保留
	 */
	public boolean shouldKeep(String file);
}
