/*
 * Sends analytics events to the Umeng MobclickAgent. The constants are event ids whose string
 * values equal their names, and callers pass one of them with an optional label. Both onEvent
 * overloads and the Baidu-named method end in the same three-argument call, so each event is
 * recorded once, through Umeng.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventHelper {

    /**
     * These values are the ids recorded in analytics, so changing a string value splits the data,
     * while renaming only the field does not.
     */
    public static final String camera = "camera";
    public static final String first_camera = "first_camera";
    public static final String photo_camera = "photo_camera";
    public static final String video_camera = "video_camera";

    public static final String top_shape_btn = "top_shape_btn";
    public static final String change_camera = "change_camera";
    public static final String settings_btn = "settings_btn";
    public static final String photo_share = "photo_share";
    public static final String video_share = "video_share";
    public static final String back_alert_btn = "back_alert_btn";
    public static final String exit = "exit";
    public static final String change_video = "change_video";

    public static final String select_word = "select_word";
    public static final String select_seal = "select_seal";
    public static final String share_back = "share_back";
    public static final String net_download = "net_download";
    public static final String next = "next";

    public static final String circle_btn = "circle_btn";
    public static final String square_btn = "square_btn";
    public static final String filter_btn = "filter_btn";
    public static final String font_btn = "font_btn";
    public static final String word_btn = "word_btn";
    public static final String seal_btn = "seal_btn";
    public static final String edit_btn = "edit_btn";
    public static final String adjust_btn = "adjust_btn";
    public static final String settings_share_btn = "settings_share_btn";
    public static final String tab_btn = "tab_btn";

    public static final String save = "save";
    public static final String auto_save = "auto_save";
    public static final String share_back_index = "share_back_index";
    public static final String original_save = "original_save";
    public static final String circle_save = "circle_save";
    public static final String square_save = "square_save";
    public static final String filter_save = "filter_save";
    public static final String font_download = "font_download";
    public static final String word_save = "word_save";
    public static final String seal_save = "seal_save";
    public static final String edit_back = "edit_back";
    public static final String adjust_save = "adjust_save";
    public static final String skip = "skip";
    public static final String index_select = "index_select";


    public static final String video_color_btn = "video_color_btn";
    public static final String video_color = "video_color";

    public static final String word_number = "word_number";
    /**
     * FilterDownloadUtil sends filter_download and filter_download_way when a filter download
     * completes, labelled with the filter name and with the automatic or manual way.
     */
    public static final String filter_download_way = "filter_download_way";
    public static final String filter_download = "filter_download";

    /**
     * Forwards the event id and label to MobclickAgent; every path in this class ends here.
     */
    public static void onEvent(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    /**
     * Uses the event id as its own label, e.g. onEvent(ctx, exit) records event exit with label
     * exit.
     */
    public static void onEvent(Context context, String event) {
        onEvent(context, event, event);
    }

    /**
     * 百度统计事件：与友盟统计记同一事件和标签
     */
    public static void onBaiduEvent(Context context, String event, String label) {
        // Delegates to onEvent, so the event goes to Umeng only; no separate Baidu call is made
        // here.
        onEvent(context, event, label);
    }
}
