/*
 * Lists the online parameter keys; TypeToName gives the constant name used for lookup, and
 * NameToType maps it back, throwing IllegalArgumentException for an unknown name.
 */
package com.dorrafen.adlib;

public class OnLineParams {
    public static enum Type {
        none,
        facebook,
        banner_ctrl,
        en_server,
        cn_ngs_ctrl,
        op_ctrl,
        ad_ctrl,
        cn_ad_ids,
        debug,
        dev_ctrl,
        ad_ids,
        video_ctrl,
        silence_done,
        cn_server,
        cn_b_ctrl,
        ngs_ctrl,
        op_push,
        native_ctrl,
        banner_ids,
        ngs_ids,
        server_ctrl;
    }
    
    public static Type NameToType(String name) {
        return Type.valueOf(name);
    }

    public static String TypeToName(Type type) {
        return type.toString();
    }
}
