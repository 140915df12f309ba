/*
 * Package-private holder of a text, its start and end indexes, and a label.
 */
package android.taobao.tutil;

class RequestRecord {
	String text;
	int startIndex;
	int endIndex;
	String label;
}
