package android.taobao.apirequest;

/** ResultCallback under its short name. */
public interface c extends ResultCallback {
}
