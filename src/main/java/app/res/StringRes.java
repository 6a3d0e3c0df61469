/*
 * Holds int ids for string resources as public static final fields and nothing else. Values climb
 * in the same order as the names sort. Most fields are literal compile-time constants that the
 * compiler copies into reading classes, so changing one needs those classes rebuilt. The two
 * fields set in the static block are read at run time instead and cannot serve as switch case
 * labels.
 */
package app.res;

/*
 * String resource ids.
 */
public final class StringRes {
    /**
     * This first run climbs by one per field, from 2131886100 to 2131886138, which gives 39
     * consecutive values for the 39 names.
     */
    public static final int abc_action_bar_home_description = 2131886100;
    public static final int abc_action_bar_up_description = 2131886101;
    public static final int abc_action_menu_overflow_description = 2131886102;
    public static final int abc_action_mode_done = 2131886103;
    public static final int abc_activity_chooser_view_see_all = 2131886104;
    public static final int abc_activitychooserview_choose_application = 2131886105;
    public static final int abc_capital_off = 2131886106;
    public static final int abc_capital_on = 2131886107;
    public static final int abc_font_family_body_1_material = 2131886108;
    public static final int abc_font_family_body_2_material = 2131886109;
    public static final int abc_font_family_button_material = 2131886110;
    public static final int abc_font_family_caption_material = 2131886111;
    public static final int abc_font_family_display_1_material = 2131886112;
    public static final int abc_font_family_display_2_material = 2131886113;
    public static final int abc_font_family_display_3_material = 2131886114;
    public static final int abc_font_family_display_4_material = 2131886115;
    public static final int abc_font_family_headline_material = 2131886116;
    public static final int abc_font_family_menu_material = 2131886117;
    public static final int abc_font_family_subhead_material = 2131886118;
    public static final int abc_font_family_title_material = 2131886119;
    public static final int abc_menu_alt_shortcut_label = 2131886120;
    public static final int abc_menu_ctrl_shortcut_label = 2131886121;
    public static final int abc_menu_delete_shortcut_label = 2131886122;
    public static final int abc_menu_enter_shortcut_label = 2131886123;
    public static final int abc_menu_function_shortcut_label = 2131886124;
    public static final int abc_menu_meta_shortcut_label = 2131886125;
    public static final int abc_menu_shift_shortcut_label = 2131886126;
    public static final int abc_menu_space_shortcut_label = 2131886127;
    public static final int abc_menu_sym_shortcut_label = 2131886128;
    public static final int abc_prepend_shortcut_label = 2131886129;
    public static final int abc_search_hint = 2131886130;
    public static final int abc_searchview_description_clear = 2131886131;
    public static final int abc_searchview_description_query = 2131886132;
    public static final int abc_searchview_description_search = 2131886133;
    public static final int abc_searchview_description_submit = 2131886134;
    public static final int abc_searchview_description_voice = 2131886135;
    public static final int abc_shareactionprovider_share_with = 2131886136;
    public static final int abc_shareactionprovider_share_with_application = 2131886137;
    public static final int abc_toolbar_collapse_description = 2131886138;
    /**
     * Jumps from 2131886138 to 2131886379. Counting the two static-block values, the mr_ run then
     * fills every number through 2131886402.
     */
    public static final int mr_button_content_description = 2131886379;
    public static final int mr_cast_button_connected = 2131886380;
    public static final int mr_cast_button_connecting = 2131886381;
    public static final int mr_cast_button_disconnected = 2131886382;
    public static final int mr_cast_dialog_title_view_placeholder = 2131886383;
    public static final int mr_chooser_searching = 2131886384;
    public static final int mr_chooser_title = 2131886385;
    public static final int mr_controller_album_art = 2131886386;
    public static final int mr_controller_casting_screen = 2131886387;
    public static final int mr_controller_close_description = 2131886388;
    /**
     * Blank final, assigned 2131886389 in the static block, which fills the slot between
     * 2131886388 and 2131886390. It is not a compile-time constant, so other classes read it at
     * run time.
     */
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 2131886390;
    /**
     * Blank final, assigned 2131886391 in the static block, one above the disconnect id, under the
     * same run-time read rule.
     */
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 2131886392;
    public static final int mr_controller_no_media_selected = 2131886393;
    public static final int mr_controller_pause = 2131886394;
    public static final int mr_controller_play = 2131886395;
    public static final int mr_controller_stop = 2131886396;
    public static final int mr_controller_stop_casting = 2131886397;
    public static final int mr_controller_volume_slider = 2131886398;
    public static final int mr_dialog_device_header = 2131886399;
    public static final int mr_dialog_route_header = 2131886400;
    public static final int mr_system_route_name = 2131886401;
    public static final int mr_user_route_category_name = 2131886402;
    /**
     * The last two ids break the one-step pattern: 2131886486 here, then 2131886511.
     */
    public static final int search_menu_title = 2131886486;
    public static final int status_bar_notification_info_overflow = 2131886511;

    static {
        // Runs once when the class is initialized, before readers see these two values. The
        // compiler requires exactly one assignment for each blank final.
        mr_controller_collapse_group = 2131886389;
        mr_controller_expand_group = 2131886391;
    }
}
