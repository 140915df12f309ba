/*
 * One shared instance whose mapping is the identity: mapEventId returns the name it is given
 * unchanged, including null.
 */
package com.taobao.statistic;

/**
 * The names under which pages are reported. No configuration reaches the SDK, so each page keeps
 * its own name.
 */
class ConfigHolder {
    private static final ConfigHolder instance = new ConfigHolder();

    static ConfigHolder getInstance() {
        return instance;
    }

    String mapEventId(String name) {
        return name;
    }
}
