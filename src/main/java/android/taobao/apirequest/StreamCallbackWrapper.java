/*
 * Stands between the request manager and a caller's callback when a response is written to an
 * output stream. On completion it flushes and closes the stream and then forwards the result.
 * Progress passes straight through, and a null callback or null stream is simply skipped.
 */
package android.taobao.apirequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class StreamCallbackWrapper implements ResultCallback {
    final ApiRequestMgr manager;
    ResultCallback      callback;
    OutputStream        stream;
    StreamCallbackWrapper (ApiRequestMgr manager, ResultCallback callback, OutputStream stream) { this.manager = manager; this.callback = callback; this.stream = stream; }
    
	@Override
	public void onDataArrive(ApiResult result) {
// 416 HTTP_REQUESTED_RANGE_NOT_SATISFIABLE 转换为 200，上层按正常返回处理。
        if(result.resultCode == 416) {
            result = new ApiResult(HttpURLConnection.HTTP_OK, "success", null);
        }

        // The stream is closed before the callback runs, so the caller sees a finished stream; a
        // close failure is only printed, and the result is still delivered.
        if(stream != null) {
			try{
				stream.flush();
				stream.close();
				
			}catch (IOException e){
				e.printStackTrace();
			}
		}
        
        if(callback != null)
            callback.onDataArrive(result);
	}

	@Override
	public void onProgress(String commandStr, int percent, int idx_task) {
        if(callback != null)
            callback.onProgress(commandStr, percent, idx_task);
	}
}
