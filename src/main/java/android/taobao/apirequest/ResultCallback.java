/*
 * Receives a request's final result, and progress updates given as a command string, a percentage
 * and a task index.
 */
package android.taobao.apirequest;

public interface ResultCallback {
    public void onDataArrive(ApiResult result);
    public void onProgress(String commandStr, int percent, int idx_task);
}
