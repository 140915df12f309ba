package android.taobao.apirequest;

/** ApiRequestSpec under the name the push helpers use. */
public interface SyncRequest extends ApiRequestSpec {
}
