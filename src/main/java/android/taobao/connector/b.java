package android.taobao.connector;

/** ConnectorHelper under its short name. */
public interface b extends ConnectorHelper {
}
