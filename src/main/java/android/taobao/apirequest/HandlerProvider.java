package android.taobao.apirequest;

/**
 * Handed to the mtop data source by the application.
 */
public interface HandlerProvider {
}
