package android.taobao.connector;

/** ConnectorHelper under its short name. */
public interface d extends ConnectorHelper {
}
