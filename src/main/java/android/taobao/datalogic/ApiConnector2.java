package android.taobao.datalogic;

/**
 * The request of an mtop data source: a ParameterSetter that MtopDataSourceImpl connects with.
 */
public interface ApiConnector2 extends ParameterSetter {
}
