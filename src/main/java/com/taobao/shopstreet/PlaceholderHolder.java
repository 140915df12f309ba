/*
 * Empty final class with no fields or methods.
 */
package com.taobao.shopstreet;

public final class PlaceholderHolder {}
