/*
 * Lets a scheduler order items by one int, lowest first.
 */
package android.taobao.util;

/**
 * Something scheduled by priority; a lower value runs first.
 */
public interface Priority {
	int getPriority();
}
