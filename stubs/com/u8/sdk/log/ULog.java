// Stand-in for the U8SDK log line (com.u8.sdk.log.ULog).
package com.u8.sdk.log;

import org.json.JSONException;
import org.json.JSONObject;

public class ULog {
    private final String level;
    private final String tag;
    private final String msg;
    private final long time = System.currentTimeMillis();

    public ULog(String level, String tag, String msg) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("tag", tag);
            json.put("msg", msg);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
