/*
 * Builds each trace in two layers. encode(page, ...) makes the event line. writeEvent then
 * prefixes the server time from TimestampSync and logs the result. encode(type, content) prepends
 * one type byte before TraceWriter receives it. Events whose page is empty are dropped before any
 * of this, and the flag in TraceFlusher chooses between a parsed and a raw log line.
 */
package com.taobao.statistic;

import com.taobao.statistic.event.EventLogParser;
import com.taobao.statistic.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * Turns an event into its trace line "serverTime||serverMillis||page||id||arg1||arg2||arg3||kvs"
 * (the layout EventLogParser reads) and hands its bytes to TraceWriter.
 */
class TraceEncoder {
    private static final TraceEncoder instance = new TraceEncoder();

    static TraceEncoder getInstance() {
        return instance;
    }

    /**
     * Written only once the server time is known (the dispatcher and the delay pool see to that).
     */
    void writeEvent(String page, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        // The page first passes through ConfigHolder's mapping; if the result is empty, the event
        // is dropped silently.
        String line = encode(ConfigHolder.getInstance().mapEventId(page), eventId, arg1, arg2, arg3, kvs);
        if (line == null) {
            return;
        }
        String content = TimestampSync.getInstance().getServerTimeString() + "||"
                + TimestampSync.getInstance().getServerTimeMillis() + "||" + line;
        Logger.info2("TraceContent", TraceFlusher.getInstance().logFriendly ? EventLogParser.parseLine(content) : content);
        // crashes, caught exceptions and the location are of type 1, as in Yolanda
        boolean typeOne = eventId == 1 || eventId == 2 || eventId == 6001 || eventId == 6002 || eventId == 1005;
        // If UTF-8 encoding fails, encode returns null, and that null is passed on to writeTrace.
        TraceWriter.getInstance().writeTrace(encode(typeOne ? 1 : -1, content));
    }

    /**
     * The line "page||id||arg1||arg2||arg3||kvs" with the key-values joined by ","; empty values are
     * "-". Null without a page.
     */
    static String encode(String page, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        if (StringUtils.isEmpty(page)) {
            return null;
        }
        StringBuilder line = new StringBuilder(200);
        // Example: page "Page_A", id 2101, arg1 "Button-ok", null arg2 and arg3, and no kvs give
        // "Page_A||2101||Button-ok||-||-||-".
        line.append(page).append("||").append(eventId).append("||").append(orDash(arg1)).append("||")
                .append(orDash(arg2)).append("||").append(orDash(arg3)).append("||");
        StringBuilder joined = new StringBuilder();
        if (kvs != null) {
            for (String kv : kvs) {
                if (!StringUtils.isEmpty(kv)) {
                    // Empty entries are skipped, so they leave no stray commas: {"a=1", "", "b=2"}
                    // joins to "a=1,b=2".
                    joined.append(joined.length() > 0 ? "," : "").append(kv);
                }
            }
        }
        return line.append(orDash(joined.toString())).toString();
    }

    /**
     * One trace record: the type byte followed by the UTF-8 line.
     */
    static byte[] encode(int type, String content) {
        try {
            byte[] text = content.getBytes("UTF-8");
            byte[] record = new byte[text.length + 1];
            // Only the low 8 bits of type are kept.
            record[0] = (byte) type;
            System.arraycopy(text, 0, record, 1, text.length);
            return record;
        } catch (UnsupportedEncodingException e) {
            ExceptionReporter.reportException(e);
            return null;
        }
    }

    private static String orDash(String value) {
        return StringUtils.isEmpty(value) ? "-" : value;
    }
}
