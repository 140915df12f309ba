/*
 * Single-callback interface that Yolanda implements to run its trace write and upload.
 */
package com.taobao.statistic;

interface ModeHandler
{
    void doMode();
}
