package android.taobao.apirequest;

/**
 * The mtop answer envelope; the same as android.taobao.connector.ApiResponse.
 */
public class ApiResponse extends android.taobao.connector.ApiResponse {
}
