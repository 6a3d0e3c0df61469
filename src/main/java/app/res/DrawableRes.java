/*
 * Holds int ids for drawable resources as public static final fields, with no methods and no state
 * besides these constants. Values rise in the same order as the field names sort, with each run of
 * related names taking consecutive numbers and larger jumps between runs. Any field given a
 * literal where it is declared is a compile-time constant, so the Java compiler copies its number
 * into every class that reads it, and a changed value reaches those classes only when they are
 * recompiled. The two blank finals near the end get their ids in the static block instead, so
 * readers fetch them at run time, and reading them triggers initialization of this class.
 */
package app.res;

/*
 * Drawable resource ids.
 */
public final class DrawableRes {
    /**
     * Ids in this first run climb by exactly one per field, from 2131230726 here to
     * abc_vector_test at 2131230809. That makes 84 names holding 84 distinct consecutive values,
     * so a field inserted inside the run would share a number with a neighbour unless every later
     * value in the run moved up too.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    /**
     * The two check frames take neighbouring ids, 2131230730 for _000 and 2131230731 for _015, so
     * the suffix is part of the name only and does not map onto the gap between the numbers.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    /**
     * Same rule as the check and radio frames: the suffixes 00001 and 00012 differ by eleven, but
     * the ids 2131230737 and 2131230738 differ by one.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    /**
     * The star icons run 16dp, 36dp, 48dp at 2131230757 to 2131230759, and the half stars repeat
     * that size order at 2131230760 to 2131230762, so any full-star id plus 3 gives the half star
     * of the same size.
     */
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    /**
     * Dark sorts before light, so each dark and light pair in this run sits on two neighbouring
     * ids with dark first, for example 2131230772 and 2131230773 here.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    /**
     * The value jumps from 2131230809 to 2131231139 here, leaving 329 numbers between that no
     * field in this class holds. Ids stay unique but are not dense, so arithmetic that starts from
     * an abc_ id and counts upward never lands on an ic_ id.
     */
    public static final int ic_audiotrack_dark = 2131231139;
    public static final int ic_audiotrack_light = 2131231140;
    /**
     * Another jump, from 2131231140 to 2131231147, with six unnamed values between the audiotrack
     * and dialog-close pairs.
     */
    public static final int ic_dialog_close_dark = 2131231147;
    public static final int ic_dialog_close_light = 2131231148;
    /**
     * Collapse frames follow ic_group_collapse_NN = 2131231152 + NN for NN from 00 to 15, so _10
     * is 2131231152 + 10 = 2131231162. Adding a frame index to _00 holds only while the index
     * stays in 0 to 15, because 2131231152 + 16 = 2131231168 is already ic_group_expand_00.
     */
    public static final int ic_group_collapse_00 = 2131231152;
    public static final int ic_group_collapse_01 = 2131231153;
    public static final int ic_group_collapse_02 = 2131231154;
    public static final int ic_group_collapse_03 = 2131231155;
    public static final int ic_group_collapse_04 = 2131231156;
    public static final int ic_group_collapse_05 = 2131231157;
    public static final int ic_group_collapse_06 = 2131231158;
    public static final int ic_group_collapse_07 = 2131231159;
    public static final int ic_group_collapse_08 = 2131231160;
    public static final int ic_group_collapse_09 = 2131231161;
    public static final int ic_group_collapse_10 = 2131231162;
    public static final int ic_group_collapse_11 = 2131231163;
    public static final int ic_group_collapse_12 = 2131231164;
    public static final int ic_group_collapse_13 = 2131231165;
    public static final int ic_group_collapse_14 = 2131231166;
    public static final int ic_group_collapse_15 = 2131231167;
    /**
     * Expand frames follow ic_group_expand_NN = 2131231168 + NN for NN from 00 to 15, so _07 is
     * 2131231168 + 7 = 2131231175. This run starts directly after collapse _15 with no gap between
     * them.
     */
    public static final int ic_group_expand_00 = 2131231168;
    public static final int ic_group_expand_01 = 2131231169;
    public static final int ic_group_expand_02 = 2131231170;
    public static final int ic_group_expand_03 = 2131231171;
    public static final int ic_group_expand_04 = 2131231172;
    public static final int ic_group_expand_05 = 2131231173;
    public static final int ic_group_expand_06 = 2131231174;
    public static final int ic_group_expand_07 = 2131231175;
    public static final int ic_group_expand_08 = 2131231176;
    public static final int ic_group_expand_09 = 2131231177;
    public static final int ic_group_expand_10 = 2131231178;
    public static final int ic_group_expand_11 = 2131231179;
    public static final int ic_group_expand_12 = 2131231180;
    public static final int ic_group_expand_13 = 2131231181;
    public static final int ic_group_expand_14 = 2131231182;
    public static final int ic_group_expand_15 = 2131231183;
    /**
     * After a jump from 2131231183 to 2131231188, pause, play and stop each take a dark id and
     * then a light id one higher. Within this run the dark ids are even, for example play dark
     * 2131231190 and play light 2131231191.
     */
    public static final int ic_media_pause_dark = 2131231188;
    public static final int ic_media_pause_light = 2131231189;
    public static final int ic_media_play_dark = 2131231190;
    public static final int ic_media_play_light = 2131231191;
    public static final int ic_media_stop_dark = 2131231192;
    public static final int ic_media_stop_light = 2131231193;
    /**
     * Connected frames follow dark = 2131231202 + 2 × NN and light = dark + 1 for NN from 00 to
     * 30. For NN 15 that gives 2131231202 + 30 = 2131231232 for dark and 2131231233 for light, and
     * NN 30 ends the run at 2131231263.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231202;
    public static final int ic_mr_button_connected_00_light = 2131231203;
    public static final int ic_mr_button_connected_01_dark = 2131231204;
    public static final int ic_mr_button_connected_01_light = 2131231205;
    public static final int ic_mr_button_connected_02_dark = 2131231206;
    public static final int ic_mr_button_connected_02_light = 2131231207;
    public static final int ic_mr_button_connected_03_dark = 2131231208;
    public static final int ic_mr_button_connected_03_light = 2131231209;
    public static final int ic_mr_button_connected_04_dark = 2131231210;
    public static final int ic_mr_button_connected_04_light = 2131231211;
    public static final int ic_mr_button_connected_05_dark = 2131231212;
    public static final int ic_mr_button_connected_05_light = 2131231213;
    public static final int ic_mr_button_connected_06_dark = 2131231214;
    public static final int ic_mr_button_connected_06_light = 2131231215;
    public static final int ic_mr_button_connected_07_dark = 2131231216;
    public static final int ic_mr_button_connected_07_light = 2131231217;
    public static final int ic_mr_button_connected_08_dark = 2131231218;
    public static final int ic_mr_button_connected_08_light = 2131231219;
    public static final int ic_mr_button_connected_09_dark = 2131231220;
    public static final int ic_mr_button_connected_09_light = 2131231221;
    public static final int ic_mr_button_connected_10_dark = 2131231222;
    public static final int ic_mr_button_connected_10_light = 2131231223;
    public static final int ic_mr_button_connected_11_dark = 2131231224;
    public static final int ic_mr_button_connected_11_light = 2131231225;
    public static final int ic_mr_button_connected_12_dark = 2131231226;
    public static final int ic_mr_button_connected_12_light = 2131231227;
    public static final int ic_mr_button_connected_13_dark = 2131231228;
    public static final int ic_mr_button_connected_13_light = 2131231229;
    public static final int ic_mr_button_connected_14_dark = 2131231230;
    public static final int ic_mr_button_connected_14_light = 2131231231;
    public static final int ic_mr_button_connected_15_dark = 2131231232;
    public static final int ic_mr_button_connected_15_light = 2131231233;
    public static final int ic_mr_button_connected_16_dark = 2131231234;
    public static final int ic_mr_button_connected_16_light = 2131231235;
    public static final int ic_mr_button_connected_17_dark = 2131231236;
    public static final int ic_mr_button_connected_17_light = 2131231237;
    public static final int ic_mr_button_connected_18_dark = 2131231238;
    public static final int ic_mr_button_connected_18_light = 2131231239;
    public static final int ic_mr_button_connected_19_dark = 2131231240;
    public static final int ic_mr_button_connected_19_light = 2131231241;
    public static final int ic_mr_button_connected_20_dark = 2131231242;
    public static final int ic_mr_button_connected_20_light = 2131231243;
    public static final int ic_mr_button_connected_21_dark = 2131231244;
    public static final int ic_mr_button_connected_21_light = 2131231245;
    public static final int ic_mr_button_connected_22_dark = 2131231246;
    public static final int ic_mr_button_connected_22_light = 2131231247;
    public static final int ic_mr_button_connected_23_dark = 2131231248;
    public static final int ic_mr_button_connected_23_light = 2131231249;
    public static final int ic_mr_button_connected_24_dark = 2131231250;
    public static final int ic_mr_button_connected_24_light = 2131231251;
    public static final int ic_mr_button_connected_25_dark = 2131231252;
    public static final int ic_mr_button_connected_25_light = 2131231253;
    public static final int ic_mr_button_connected_26_dark = 2131231254;
    public static final int ic_mr_button_connected_26_light = 2131231255;
    public static final int ic_mr_button_connected_27_dark = 2131231256;
    public static final int ic_mr_button_connected_27_light = 2131231257;
    public static final int ic_mr_button_connected_28_dark = 2131231258;
    public static final int ic_mr_button_connected_28_light = 2131231259;
    public static final int ic_mr_button_connected_29_dark = 2131231260;
    public static final int ic_mr_button_connected_29_light = 2131231261;
    public static final int ic_mr_button_connected_30_dark = 2131231262;
    public static final int ic_mr_button_connected_30_light = 2131231263;
    /**
     * Connecting frames start at 2131231264, one above connected_30_light, with dark = 2131231264
     * + 2 × NN and light = dark + 1. For NN 20 that gives 2131231304 and 2131231305. Because there
     * is no gap, stepping by two from connected_00 past NN 30 runs into the connecting frames
     * rather than failing.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231264;
    public static final int ic_mr_button_connecting_00_light = 2131231265;
    public static final int ic_mr_button_connecting_01_dark = 2131231266;
    public static final int ic_mr_button_connecting_01_light = 2131231267;
    public static final int ic_mr_button_connecting_02_dark = 2131231268;
    public static final int ic_mr_button_connecting_02_light = 2131231269;
    public static final int ic_mr_button_connecting_03_dark = 2131231270;
    public static final int ic_mr_button_connecting_03_light = 2131231271;
    public static final int ic_mr_button_connecting_04_dark = 2131231272;
    public static final int ic_mr_button_connecting_04_light = 2131231273;
    public static final int ic_mr_button_connecting_05_dark = 2131231274;
    public static final int ic_mr_button_connecting_05_light = 2131231275;
    public static final int ic_mr_button_connecting_06_dark = 2131231276;
    public static final int ic_mr_button_connecting_06_light = 2131231277;
    public static final int ic_mr_button_connecting_07_dark = 2131231278;
    public static final int ic_mr_button_connecting_07_light = 2131231279;
    public static final int ic_mr_button_connecting_08_dark = 2131231280;
    public static final int ic_mr_button_connecting_08_light = 2131231281;
    public static final int ic_mr_button_connecting_09_dark = 2131231282;
    public static final int ic_mr_button_connecting_09_light = 2131231283;
    public static final int ic_mr_button_connecting_10_dark = 2131231284;
    public static final int ic_mr_button_connecting_10_light = 2131231285;
    public static final int ic_mr_button_connecting_11_dark = 2131231286;
    public static final int ic_mr_button_connecting_11_light = 2131231287;
    public static final int ic_mr_button_connecting_12_dark = 2131231288;
    public static final int ic_mr_button_connecting_12_light = 2131231289;
    public static final int ic_mr_button_connecting_13_dark = 2131231290;
    public static final int ic_mr_button_connecting_13_light = 2131231291;
    public static final int ic_mr_button_connecting_14_dark = 2131231292;
    public static final int ic_mr_button_connecting_14_light = 2131231293;
    public static final int ic_mr_button_connecting_15_dark = 2131231294;
    public static final int ic_mr_button_connecting_15_light = 2131231295;
    public static final int ic_mr_button_connecting_16_dark = 2131231296;
    public static final int ic_mr_button_connecting_16_light = 2131231297;
    public static final int ic_mr_button_connecting_17_dark = 2131231298;
    public static final int ic_mr_button_connecting_17_light = 2131231299;
    public static final int ic_mr_button_connecting_18_dark = 2131231300;
    public static final int ic_mr_button_connecting_18_light = 2131231301;
    public static final int ic_mr_button_connecting_19_dark = 2131231302;
    public static final int ic_mr_button_connecting_19_light = 2131231303;
    public static final int ic_mr_button_connecting_20_dark = 2131231304;
    public static final int ic_mr_button_connecting_20_light = 2131231305;
    public static final int ic_mr_button_connecting_21_dark = 2131231306;
    public static final int ic_mr_button_connecting_21_light = 2131231307;
    public static final int ic_mr_button_connecting_22_dark = 2131231308;
    public static final int ic_mr_button_connecting_22_light = 2131231309;
    public static final int ic_mr_button_connecting_23_dark = 2131231310;
    public static final int ic_mr_button_connecting_23_light = 2131231311;
    public static final int ic_mr_button_connecting_24_dark = 2131231312;
    public static final int ic_mr_button_connecting_24_light = 2131231313;
    public static final int ic_mr_button_connecting_25_dark = 2131231314;
    public static final int ic_mr_button_connecting_25_light = 2131231315;
    public static final int ic_mr_button_connecting_26_dark = 2131231316;
    public static final int ic_mr_button_connecting_26_light = 2131231317;
    public static final int ic_mr_button_connecting_27_dark = 2131231318;
    public static final int ic_mr_button_connecting_27_light = 2131231319;
    public static final int ic_mr_button_connecting_28_dark = 2131231320;
    public static final int ic_mr_button_connecting_28_light = 2131231321;
    public static final int ic_mr_button_connecting_29_dark = 2131231322;
    public static final int ic_mr_button_connecting_29_light = 2131231323;
    public static final int ic_mr_button_connecting_30_dark = 2131231324;
    public static final int ic_mr_button_connecting_30_light = 2131231325;
    /**
     * These five ids, 2131231326 to 2131231330, follow connecting_30_light without a gap, so the
     * whole ic_mr_button_ block from 2131231202 to 2131231330 is one unbroken range.
     */
    public static final int ic_mr_button_disabled_dark = 2131231326;
    public static final int ic_mr_button_disabled_light = 2131231327;
    public static final int ic_mr_button_disconnected_dark = 2131231328;
    public static final int ic_mr_button_disconnected_light = 2131231329;
    public static final int ic_mr_button_grey = 2131231330;
    /**
     * After a jump from 2131231330 to 2131231339, the ids keep name sort order, so both
     * speaker_group entries sit between speaker_dark and speaker_light. Here dark ids are odd,
     * 2131231339 and 2131231343, unlike the even dark ids of the earlier pairs, so parity does not
     * mark dark or light across runs.
     */
    public static final int ic_vol_type_speaker_dark = 2131231339;
    public static final int ic_vol_type_speaker_group_dark = 2131231340;
    public static final int ic_vol_type_speaker_group_light = 2131231341;
    public static final int ic_vol_type_speaker_light = 2131231342;
    public static final int ic_vol_type_tv_dark = 2131231343;
    public static final int ic_vol_type_tv_light = 2131231344;
    /**
     * Jumps from 2131231344 to 2131231384 and starts the mr_ run, which climbs by one per name
     * through 2131231403, the two static-block values included.
     */
    public static final int mr_button_connected_dark = 2131231384;
    public static final int mr_button_connected_light = 2131231385;
    public static final int mr_button_connecting_dark = 2131231386;
    public static final int mr_button_connecting_light = 2131231387;
    public static final int mr_button_dark = 2131231388;
    public static final int mr_button_light = 2131231389;
    public static final int mr_dialog_close_dark = 2131231390;
    public static final int mr_dialog_close_light = 2131231391;
    public static final int mr_dialog_material_background_dark = 2131231392;
    public static final int mr_dialog_material_background_light = 2131231393;
    /**
     * Declared with no initializer, so this blank final must be assigned exactly once, which the
     * static block does with 2131231394. The declaration holds no constant expression, so the
     * field is not a compile-time constant. Other classes read its value at run time instead of
     * copying the number in, and it cannot appear as a switch case label or as an annotation
     * element value.
     */
    public static final int mr_group_collapse;
    /**
     * Also a blank final, assigned 2131231395 in the static block and bound by the same rules.
     * With the collapse id it fills the two slots between 2131231393 and 2131231396, keeping the
     * mr_ run consecutive in name order.
     */
    public static final int mr_group_expand;
    /**
     * Resumes the literal ids at 2131231396, two above 2131231394, because the two static-block
     * fields hold the numbers in between.
     */
    public static final int mr_media_pause_dark = 2131231396;
    public static final int mr_media_pause_light = 2131231397;
    public static final int mr_media_play_dark = 2131231398;
    public static final int mr_media_play_light = 2131231399;
    public static final int mr_media_stop_dark = 2131231400;
    public static final int mr_media_stop_light = 2131231401;
    public static final int mr_vol_type_audiotrack_dark = 2131231402;
    public static final int mr_vol_type_audiotrack_light = 2131231403;
    /**
     * Jumps from 2131231403 to 2131231408. The notification run then takes 12 consecutive values
     * through 2131231419, in name sort order, so notification_bg_low sorts and numbers ahead of
     * notification_bg_low_normal.
     */
    public static final int notification_action_background = 2131231408;
    public static final int notification_bg = 2131231409;
    public static final int notification_bg_low = 2131231410;
    public static final int notification_bg_low_normal = 2131231411;
    public static final int notification_bg_low_pressed = 2131231412;
    public static final int notification_bg_normal = 2131231413;
    public static final int notification_bg_normal_pressed = 2131231414;
    public static final int notification_icon_background = 2131231415;
    public static final int notification_template_icon_bg = 2131231416;
    public static final int notification_template_icon_low_bg = 2131231417;
    public static final int notification_tile_bg = 2131231418;
    public static final int notify_panel_notification_icon_bg = 2131231419;
    /**
     * The last run jumps from 2131231419 to 2131231441 and holds the highest ids in the class,
     * dark first and then light one above.
     */
    public static final int tooltip_frame_dark = 2131231441;
    public static final int tooltip_frame_light = 2131231442;

    static {
        // Runs once when the class is initialized, and ordinary readers of these fields wait for
        // it, so they see the assigned ids rather than the default 0. The compiler requires each
        // blank final to be assigned exactly once here, so deleting either line, or assigning a
        // field twice, fails to compile.
        mr_group_collapse = 2131231394;
        // 2131231395 is one above the collapse id, matching the name sort order in which collapse
        // comes before expand.
        mr_group_expand = 2131231395;
    }
}
