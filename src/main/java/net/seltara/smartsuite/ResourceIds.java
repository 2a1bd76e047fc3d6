/*
 * Holds a table of drawable resource ids as static final int constants in the nested DrawableIds
 * class, with no methods and no mutable state. ResourceBitmapLoader.getBitmap uses the table by
 * reflection. It passes an osmdroid bitmap constant's name to getDeclaredField on DrawableIds,
 * reads that field with getInt(null), and hands the int to BitmapFactory.decodeResource. Each
 * field name is therefore a lookup key, matched exactly and case-sensitively, and each value is
 * the id given to the Android resource system. The 281 values run from 0x7f020000 to 0x7f020118 in
 * declaration order, one apart, with no gaps or repeats.
 */
package net.seltara.smartsuite;

/**
 * Declares nothing but the nested DrawableIds class. getBitmap searches only DrawableIds, so a
 * constant placed directly in this outer class would never be found by that lookup, and the loader
 * would fall back to super.getBitmap.
 */
public final class ResourceIds {

    /**
     * getDeclaredField looks only at fields declared in this class, not at inherited ones, and a
     * name that matches none throws NoSuchFieldException. Every field here is static and int, and
     * getBitmap relies on both: getInt(null) on an instance field throws NullPointerException, and
     * on a long field it throws IllegalArgumentException. getBitmap catches all of these the same
     * way, so breaking either rule shows up only as the default osmdroid bitmap, never as a crash.
     */
    public static final class DrawableIds {
        /**
         * The abs__ block, from here through abs__toast_frame, holds 112 fields with values
         * 0x7f020000 to 0x7f02006f. Each name has a double underscore after abs, and
         * getDeclaredField needs it: a lookup of abs_toast_frame with one underscore finds
         * nothing. These are compile-time constants, so any Java code that names a field directly
         * gets the number copied into its own class when compiled. Changing a value here therefore
         * needs that code rebuilt, while the reflective read in getBitmap always sees the current
         * value.
         */
        public static final int abs__ab_bottom_solid_dark_holo = 0x7f020000;
        /**
         * Each value is one above the field before it: 0x7f020000 plus one gives 0x7f020001, and
         * the run continues that way to the end of the table.
         */
        public static final int abs__ab_bottom_solid_inverse_holo = 0x7f020001;
        public static final int abs__ab_bottom_solid_light_holo = 0x7f020002;
        public static final int abs__ab_bottom_transparent_dark_holo = 0x7f020003;
        public static final int abs__ab_bottom_transparent_light_holo = 0x7f020004;
        public static final int abs__ab_share_pack_holo_dark = 0x7f020005;
        public static final int abs__ab_share_pack_holo_light = 0x7f020006;
        /**
         * Holo names mostly come in dark and light pairs with adjacent values, dark before light,
         * such as abs__ab_solid_dark_holo at 0x7f020007 and abs__ab_solid_light_holo at
         * 0x7f020008. The suffix order differs between names, some ending in _dark_holo and others
         * in _holo_dark, so a lookup must use the order the field actually has.
         */
        public static final int abs__ab_solid_dark_holo = 0x7f020007;
        public static final int abs__ab_solid_light_holo = 0x7f020008;
        public static final int abs__ab_solid_shadow_holo = 0x7f020009;
        public static final int abs__ab_stacked_solid_dark_holo = 0x7f02000a;
        public static final int abs__ab_stacked_solid_light_holo = 0x7f02000b;
        public static final int abs__ab_stacked_transparent_dark_holo = 0x7f02000c;
        public static final int abs__ab_stacked_transparent_light_holo = 0x7f02000d;
        public static final int abs__ab_transparent_dark_holo = 0x7f02000e;
        public static final int abs__ab_transparent_light_holo = 0x7f02000f;
        public static final int abs__activated_background_holo_dark = 0x7f020010;
        public static final int abs__activated_background_holo_light = 0x7f020011;
        public static final int abs__btn_cab_done_default_holo_dark = 0x7f020012;
        public static final int abs__btn_cab_done_default_holo_light = 0x7f020013;
        public static final int abs__btn_cab_done_focused_holo_dark = 0x7f020014;
        public static final int abs__btn_cab_done_focused_holo_light = 0x7f020015;
        public static final int abs__btn_cab_done_holo_dark = 0x7f020016;
        public static final int abs__btn_cab_done_holo_light = 0x7f020017;
        public static final int abs__btn_cab_done_pressed_holo_dark = 0x7f020018;
        public static final int abs__btn_cab_done_pressed_holo_light = 0x7f020019;
        public static final int abs__cab_background_bottom_holo_dark = 0x7f02001a;
        public static final int abs__cab_background_bottom_holo_light = 0x7f02001b;
        public static final int abs__cab_background_top_holo_dark = 0x7f02001c;
        public static final int abs__cab_background_top_holo_light = 0x7f02001d;
        public static final int abs__ic_ab_back_holo_dark = 0x7f02001e;
        public static final int abs__ic_ab_back_holo_light = 0x7f02001f;
        public static final int abs__ic_cab_done_holo_dark = 0x7f020020;
        public static final int abs__ic_cab_done_holo_light = 0x7f020021;
        /**
         * abs__ic_clear has three neighbours with the suffixes _disabled, _holo_light and _normal,
         * at 0x7f020023 to 0x7f020025. The unsuffixed name is a separate field with its own value,
         * 0x7f020022.
         */
        public static final int abs__ic_clear = 0x7f020022;
        public static final int abs__ic_clear_disabled = 0x7f020023;
        public static final int abs__ic_clear_holo_light = 0x7f020024;
        public static final int abs__ic_clear_normal = 0x7f020025;
        public static final int abs__ic_clear_search_api_disabled_holo_light = 0x7f020026;
        public static final int abs__ic_clear_search_api_holo_light = 0x7f020027;
        public static final int abs__ic_commit_search_api_holo_dark = 0x7f020028;
        public static final int abs__ic_commit_search_api_holo_light = 0x7f020029;
        public static final int abs__ic_go = 0x7f02002a;
        public static final int abs__ic_go_search_api_holo_light = 0x7f02002b;
        public static final int abs__ic_menu_moreoverflow_holo_dark = 0x7f02002c;
        public static final int abs__ic_menu_moreoverflow_holo_light = 0x7f02002d;
        public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 0x7f02002e;
        public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f02002f;
        public static final int abs__ic_menu_share_holo_dark = 0x7f020030;
        public static final int abs__ic_menu_share_holo_light = 0x7f020031;
        public static final int abs__ic_search = 0x7f020032;
        public static final int abs__ic_search_api_holo_light = 0x7f020033;
        public static final int abs__ic_voice_search = 0x7f020034;
        public static final int abs__ic_voice_search_api_holo_light = 0x7f020035;
        public static final int abs__item_background_holo_dark = 0x7f020036;
        public static final int abs__item_background_holo_light = 0x7f020037;
        public static final int abs__list_activated_holo = 0x7f020038;
        public static final int abs__list_divider_holo_dark = 0x7f020039;
        public static final int abs__list_divider_holo_light = 0x7f02003a;
        public static final int abs__list_focused_holo = 0x7f02003b;
        public static final int abs__list_longpressed_holo = 0x7f02003c;
        public static final int abs__list_pressed_holo_dark = 0x7f02003d;
        public static final int abs__list_pressed_holo_light = 0x7f02003e;
        public static final int abs__list_selector_background_transition_holo_dark = 0x7f02003f;
        public static final int abs__list_selector_background_transition_holo_light = 0x7f020040;
        public static final int abs__list_selector_disabled_holo_dark = 0x7f020041;
        public static final int abs__list_selector_disabled_holo_light = 0x7f020042;
        public static final int abs__list_selector_holo_dark = 0x7f020043;
        public static final int abs__list_selector_holo_light = 0x7f020044;
        public static final int abs__menu_dropdown_panel_holo_dark = 0x7f020045;
        public static final int abs__menu_dropdown_panel_holo_light = 0x7f020046;
        public static final int abs__progress_bg_holo_dark = 0x7f020047;
        public static final int abs__progress_bg_holo_light = 0x7f020048;
        public static final int abs__progress_horizontal_holo_dark = 0x7f020049;
        public static final int abs__progress_horizontal_holo_light = 0x7f02004a;
        public static final int abs__progress_medium_holo = 0x7f02004b;
        public static final int abs__progress_primary_holo_dark = 0x7f02004c;
        public static final int abs__progress_primary_holo_light = 0x7f02004d;
        public static final int abs__progress_secondary_holo_dark = 0x7f02004e;
        public static final int abs__progress_secondary_holo_light = 0x7f02004f;
        public static final int abs__search_dropdown_dark = 0x7f020050;
        public static final int abs__search_dropdown_light = 0x7f020051;
        public static final int abs__spinner_48_inner_holo = 0x7f020052;
        public static final int abs__spinner_48_outer_holo = 0x7f020053;
        public static final int abs__spinner_ab_default_holo_dark = 0x7f020054;
        public static final int abs__spinner_ab_default_holo_light = 0x7f020055;
        public static final int abs__spinner_ab_disabled_holo_dark = 0x7f020056;
        public static final int abs__spinner_ab_disabled_holo_light = 0x7f020057;
        public static final int abs__spinner_ab_focused_holo_dark = 0x7f020058;
        public static final int abs__spinner_ab_focused_holo_light = 0x7f020059;
        public static final int abs__spinner_ab_holo_dark = 0x7f02005a;
        public static final int abs__spinner_ab_holo_light = 0x7f02005b;
        public static final int abs__spinner_ab_pressed_holo_dark = 0x7f02005c;
        public static final int abs__spinner_ab_pressed_holo_light = 0x7f02005d;
        public static final int abs__tab_indicator_ab_holo = 0x7f02005e;
        public static final int abs__tab_selected_focused_holo = 0x7f02005f;
        public static final int abs__tab_selected_holo = 0x7f020060;
        public static final int abs__tab_selected_pressed_holo = 0x7f020061;
        public static final int abs__tab_unselected_pressed_holo = 0x7f020062;
        public static final int abs__textfield_search_default_holo_dark = 0x7f020063;
        public static final int abs__textfield_search_default_holo_light = 0x7f020064;
        public static final int abs__textfield_search_right_default_holo_dark = 0x7f020065;
        public static final int abs__textfield_search_right_default_holo_light = 0x7f020066;
        public static final int abs__textfield_search_right_selected_holo_dark = 0x7f020067;
        public static final int abs__textfield_search_right_selected_holo_light = 0x7f020068;
        public static final int abs__textfield_search_selected_holo_dark = 0x7f020069;
        public static final int abs__textfield_search_selected_holo_light = 0x7f02006a;
        public static final int abs__textfield_searchview_holo_dark = 0x7f02006b;
        public static final int abs__textfield_searchview_holo_light = 0x7f02006c;
        public static final int abs__textfield_searchview_right_holo_dark = 0x7f02006d;
        public static final int abs__textfield_searchview_right_holo_light = 0x7f02006e;
        public static final int abs__toast_frame = 0x7f02006f;
        /**
         * The first field after the abs__ block, at 0x7f020070, one above abs__toast_frame at
         * 0x7f02006f. From here on, names follow in alphabetical order except for
         * seltara_toogle_button.
         */
        public static final int action_custom_background = 0x7f020070;
        /**
         * Two groups of three, arrow_left_ and arrow_right_, each with _button, _normal and
         * _pressed, take 0x7f020071 to 0x7f020073 and 0x7f020074 to 0x7f020076.
         */
        public static final int arrow_left_button = 0x7f020071;
        public static final int arrow_left_normal = 0x7f020072;
        public static final int arrow_left_pressed = 0x7f020073;
        public static final int arrow_right_button = 0x7f020074;
        public static final int arrow_right_normal = 0x7f020075;
        public static final int arrow_right_pressed = 0x7f020076;
        /**
         * Five balloon_ fields take 0x7f020077 to 0x7f02007b.
         */
        public static final int balloon_disclosure = 0x7f020077;
        public static final int balloon_overlay_bg_selector = 0x7f020078;
        public static final int balloon_overlay_close = 0x7f020079;
        public static final int balloon_overlay_focused = 0x7f02007a;
        public static final int balloon_overlay_unfocused = 0x7f02007b;
        /**
         * bg_striped and its _img, _split and _split_img variants are four separate fields,
         * 0x7f02007c to 0x7f02007f. A lookup of any one of them returns only its own id.
         */
        public static final int bg_striped = 0x7f02007c;
        public static final int bg_striped_img = 0x7f02007d;
        public static final int bg_striped_split = 0x7f02007e;
        public static final int bg_striped_split_img = 0x7f02007f;
        public static final int blank = 0x7f020080;
        public static final int blue_button = 0x7f020081;
        public static final int bottom_background = 0x7f020082;
        /**
         * button and center are short names with no prefix. Any bitmap constant whose name() is
         * exactly button or center resolves to these ids, 0x7f020083 and 0x7f020084, instead of to
         * the default osmdroid bitmap.
         */
        public static final int button = 0x7f020083;
        public static final int center = 0x7f020084;
        /**
         * The names seltara_toogle_button, flat_toogle_button and the toogle_button_bg_ series
         * use the spelling "toogle". A reflective lookup must use that spelling; "toggle" finds no
         * field.
         */
        public static final int seltara_toogle_button = 0x7f020085;
        /**
         * Values follow declaration order, not name order. seltara_toogle_button at 0x7f020085
         * sits between center at 0x7f020084 and cobra here at 0x7f020086, so sorting the fields by
         * name would no longer give consecutive values.
         */
        public static final int cobra = 0x7f020086;
        public static final int cobra_disabled = 0x7f020087;
        /**
         * control0 to control5 are six fields, 0x7f020088 to 0x7f02008d. A name built by appending
         * a digit to control resolves only for 0 to 5; control6 throws NoSuchFieldException.
         */
        public static final int control0 = 0x7f020088;
        public static final int control1 = 0x7f020089;
        public static final int control2 = 0x7f02008a;
        public static final int control3 = 0x7f02008b;
        public static final int control4 = 0x7f02008c;
        public static final int control5 = 0x7f02008d;
        public static final int direction_arrow = 0x7f02008e;
        public static final int edit = 0x7f02008f;
        public static final int edit_cut_right = 0x7f020090;
        public static final int er = 0x7f020091;
        public static final int er_disabled = 0x7f020092;
        /**
         * Five file_ fields, file_blank, file_html, file_pdf, file_rtf and file_txt, take
         * 0x7f020093 to 0x7f020097.
         */
        public static final int file_blank = 0x7f020093;
        public static final int file_html = 0x7f020094;
        public static final int file_pdf = 0x7f020095;
        public static final int file_rtf = 0x7f020096;
        public static final int file_txt = 0x7f020097;
        /**
         * These four fields spell toggle with two g's, while flat_toogle_button below uses toogle.
         * Both spellings exist side by side, and no field is named flat_toggle_button.
         */
        public static final int flat_toggle_button_off = 0x7f020098;
        public static final int flat_toggle_button_off_disabled = 0x7f020099;
        public static final int flat_toggle_button_on = 0x7f02009a;
        public static final int flat_toggle_button_on_disabled = 0x7f02009b;
        public static final int flat_toogle_button = 0x7f02009c;
        public static final int folder_tagged = 0x7f02009d;
        public static final int folder_untagged = 0x7f02009e;
        /**
         * hazard_0 to hazard_5 and hazard_none are seven fields, 0x7f02009f to 0x7f0200a5. Here
         * the digit follows an underscore, but below it follows hazard_rating directly, so
         * hazard_1 and hazard_rating1 are both valid names while hazard_rating_1 is not.
         */
        public static final int hazard_0 = 0x7f02009f;
        public static final int hazard_1 = 0x7f0200a0;
        public static final int hazard_2 = 0x7f0200a1;
        public static final int hazard_3 = 0x7f0200a2;
        public static final int hazard_4 = 0x7f0200a3;
        public static final int hazard_5 = 0x7f0200a4;
        public static final int hazard_none = 0x7f0200a5;
        /**
         * hazard_rating0 to hazard_rating4 take 0x7f0200a6 to 0x7f0200aa, then hazard_rating4_more
         * and hazard_rating_no_data take 0x7f0200ab and 0x7f0200ac.
         */
        public static final int hazard_rating0 = 0x7f0200a6;
        public static final int hazard_rating1 = 0x7f0200a7;
        public static final int hazard_rating2 = 0x7f0200a8;
        public static final int hazard_rating3 = 0x7f0200a9;
        public static final int hazard_rating4 = 0x7f0200aa;
        public static final int hazard_rating4_more = 0x7f0200ab;
        public static final int hazard_rating_no_data = 0x7f0200ac;
        public static final int help = 0x7f0200ad;
        public static final int help_button = 0x7f0200ae;
        public static final int help_pressed = 0x7f0200af;
        /**
         * Nine ic_ fields take 0x7f0200b0 to 0x7f0200b8. A name such as ic_menu_compass resolves
         * through getBitmap only if an osmdroid bitmap constant has that exact name.
         */
        public static final int ic_action_search = 0x7f0200b0;
        public static final int ic_launcher = 0x7f0200b1;
        public static final int ic_menu_compass = 0x7f0200b2;
        public static final int ic_menu_mapmode = 0x7f0200b3;
        public static final int ic_menu_mylocation = 0x7f0200b4;
        public static final int ic_menu_offline = 0x7f0200b5;
        public static final int ic_notification = 0x7f0200b6;
        public static final int ic_stat_notification_icon = 0x7f0200b7;
        public static final int ic_stat_smart = 0x7f0200b8;
        public static final int ini = 0x7f0200b9;
        public static final int ini_disabled = 0x7f0200ba;
        public static final int left_arrow = 0x7f0200bb;
        public static final int line_big = 0x7f0200bc;
        public static final int line_small = 0x7f0200bd;
        public static final int list_item_background = 0x7f0200be;
        public static final int login_background = 0x7f0200bf;
        public static final int logo = 0x7f0200c0;
        public static final int logo_synchronization = 0x7f0200c1;
        /**
         * main_button_bottom, main_button_middle and main_button_top each come with _bg and
         * _bg_pressed fields, giving three adjacent values per group. main_button_land has no such
         * pair.
         */
        public static final int main_background = 0x7f0200c2;
        public static final int main_button_bottom = 0x7f0200c3;
        public static final int main_button_bottom_bg = 0x7f0200c4;
        public static final int main_button_bottom_bg_pressed = 0x7f0200c5;
        public static final int main_button_land = 0x7f0200c6;
        public static final int main_button_middle = 0x7f0200c7;
        public static final int main_button_middle_bg = 0x7f0200c8;
        public static final int main_button_middle_bg_pressed = 0x7f0200c9;
        public static final int main_button_top = 0x7f0200ca;
        public static final int main_button_top_bg = 0x7f0200cb;
        public static final int main_button_top_bg_pressed = 0x7f0200cc;
        public static final int main_chemicals = 0x7f0200cd;
        public static final int main_folders = 0x7f0200ce;
        public static final int main_footer = 0x7f0200cf;
        public static final int main_header = 0x7f0200d0;
        public static final int main_manifest = 0x7f0200d1;
        public static final int main_search = 0x7f0200d2;
        public static final int map_bg = 0x7f0200d3;
        public static final int map_bg_pattern = 0x7f0200d4;
        /**
         * marker_default and marker_selected are adjacent, at 0x7f0200d5 and 0x7f0200d6.
         */
        public static final int marker_default = 0x7f0200d5;
        public static final int marker_selected = 0x7f0200d6;
        public static final int medium_logo = 0x7f0200d7;
        public static final int mini_logo = 0x7f0200d8;
        public static final int mode_selector_button = 0x7f0200d9;
        public static final int navto_small = 0x7f0200da;
        public static final int next = 0x7f0200db;
        public static final int person = 0x7f0200dc;
        public static final int previous = 0x7f0200dd;
        public static final int progressbar = 0x7f0200de;
        public static final int progressbar_back = 0x7f0200df;
        public static final int ribbon = 0x7f0200e0;
        public static final int right_arrow = 0x7f0200e1;
        /**
         * risk_0 to risk_5 and risk_none repeat the shape of hazard_0 to hazard_none: seven
         * fields, here 0x7f0200e2 to 0x7f0200e8.
         */
        public static final int risk_0 = 0x7f0200e2;
        public static final int risk_1 = 0x7f0200e3;
        public static final int risk_2 = 0x7f0200e4;
        public static final int risk_3 = 0x7f0200e5;
        public static final int risk_4 = 0x7f0200e6;
        public static final int risk_5 = 0x7f0200e7;
        public static final int risk_none = 0x7f0200e8;
        public static final int sds = 0x7f0200e9;
        public static final int sds_disabled = 0x7f0200ea;
        public static final int search_button = 0x7f0200eb;
        public static final int share = 0x7f0200ec;
        public static final int share_button = 0x7f0200ed;
        public static final int share_pressed = 0x7f0200ee;
        public static final int signup_logo = 0x7f0200ef;
        public static final int small_arrow = 0x7f0200f0;
        /**
         * Five smart_ fields take 0x7f0200f1 to 0x7f0200f5. Each suffix is also the full name of
         * an unprefixed field declared earlier, and the two are distinct ids.
         */
        public static final int smart_cobra = 0x7f0200f1;
        public static final int smart_er = 0x7f0200f2;
        public static final int smart_ini = 0x7f0200f3;
        public static final int smart_sds = 0x7f0200f4;
        public static final int smart_v = 0x7f0200f5;
        public static final int splash_background = 0x7f0200f6;
        /**
         * The switch_ group holds 18 fields, 0x7f0200f7 to 0x7f020108, in nine dark and light
         * pairs.
         */
        public static final int switch_bg_disabled_holo_dark = 0x7f0200f7;
        public static final int switch_bg_disabled_holo_light = 0x7f0200f8;
        public static final int switch_bg_focused_holo_dark = 0x7f0200f9;
        public static final int switch_bg_focused_holo_light = 0x7f0200fa;
        public static final int switch_bg_holo_dark = 0x7f0200fb;
        public static final int switch_bg_holo_light = 0x7f0200fc;
        public static final int switch_inner_holo_dark = 0x7f0200fd;
        public static final int switch_inner_holo_light = 0x7f0200fe;
        public static final int switch_thumb_activated_holo_dark = 0x7f0200ff;
        public static final int switch_thumb_activated_holo_light = 0x7f020100;
        public static final int switch_thumb_disabled_holo_dark = 0x7f020101;
        public static final int switch_thumb_disabled_holo_light = 0x7f020102;
        public static final int switch_thumb_holo_dark = 0x7f020103;
        public static final int switch_thumb_holo_light = 0x7f020104;
        public static final int switch_thumb_pressed_holo_dark = 0x7f020105;
        public static final int switch_thumb_pressed_holo_light = 0x7f020106;
        public static final int switch_track_holo_dark = 0x7f020107;
        public static final int switch_track_holo_light = 0x7f020108;
        public static final int sync_background = 0x7f020109;
        public static final int sync_logo = 0x7f02010a;
        public static final int target_off = 0x7f02010b;
        public static final int target_on = 0x7f02010c;
        public static final int thumb = 0x7f02010d;
        /**
         * Four toogle_button_bg_ fields take 0x7f02010e to 0x7f020111: off, off_pressed, on and
         * on_pressed.
         */
        public static final int toogle_button_bg_off = 0x7f02010e;
        public static final int toogle_button_bg_off_pressed = 0x7f02010f;
        public static final int toogle_button_bg_on = 0x7f020110;
        public static final int toogle_button_bg_on_pressed = 0x7f020111;
        public static final int v = 0x7f020112;
        public static final int v_disabled = 0x7f020113;
        public static final int vendor = 0x7f020114;
        public static final int wheel_bg = 0x7f020115;
        public static final int wheel_val = 0x7f020116;
        /**
         * zoom_out at 0x7f020118 is the last and highest value. With zoom_in at 0x7f020117, the
         * table's 281 fields fill 0x7f020000 through 0x7f020118 exactly.
         */
        public static final int zoom_in = 0x7f020117;
        public static final int zoom_out = 0x7f020118;
    }
}
