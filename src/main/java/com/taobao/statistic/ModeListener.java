/*
 * Single-callback interface declaring one doMode method, shaped like ModeHandler.
 */
package com.taobao.statistic;

interface ModeListener
{
    void doMode();
}
