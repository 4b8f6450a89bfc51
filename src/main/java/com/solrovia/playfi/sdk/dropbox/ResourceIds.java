/*
 * Holds a flat table of named int constants, one per name, with no behaviour of its own.
 */
package com.solrovia.playfi.sdk.dropbox;

/**
 * The class is final, declares no constructor and so gets a default public one, and has only
 * static fields.
 */
public final class ResourceIds {
    /**
     * Each field is a public static final int initialised with a literal, so it is a compile-time
     * constant that javac copies into the code that uses it. Code compiled against an older value
     * keeps that value until it is recompiled.
     */
    public static final int action0 = 2131361836;
    /**
     * Names are in sorted order and the values rise strictly with them, from 2131361836 here to
     * 2131362830 at the end, with no value used twice.
     */
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_root = 2131361847;
    public static final int action_bar_spinner = 2131361848;
    public static final int action_bar_subtitle = 2131361849;
    public static final int action_bar_title = 2131361850;
    public static final int action_container = 2131361856;
    public static final int action_context_bar = 2131361857;
    public static final int action_divider = 2131361860;
    public static final int action_image = 2131361868;
    public static final int action_menu_divider = 2131361873;
    public static final int action_menu_presenter = 2131361874;
    public static final int action_mode_bar = 2131361875;
    public static final int action_mode_bar_stub = 2131361876;
    public static final int action_mode_close_button = 2131361877;
    public static final int action_text = 2131361909;
    public static final int actions = 2131361910;
    public static final int activity_chooser_view_content = 2131361913;
    public static final int add = 2131361914;
    public static final int alertTitle = 2131361948;
    public static final int async = 2131361960;
    public static final int blocking = 2131361969;
    public static final int bottom = 2131361975;
    public static final int buttonPanel = 2131361993;
    public static final int cancel_action = 2131362008;
    public static final int checkbox = 2131362020;
    public static final int chronometer = 2131362029;
    /**
     * Constants with related names are not always adjacent in value: content is 2131362050 and
     * contentPanel is 2131362052.
     */
    public static final int content = 2131362050;
    public static final int contentPanel = 2131362052;
    public static final int custom = 2131362072;
    public static final int customPanel = 2131362073;
    public static final int decor_content_parent = 2131362080;
    public static final int default_activity_button = 2131362081;
    public static final int edit_query = 2131362117;
    public static final int end = 2131362127;
    public static final int end_padder = 2131362128;
    public static final int expand_activities_button = 2131362135;
    public static final int expanded_menu = 2131362137;
    public static final int forever = 2131362161;
    public static final int group_divider = 2131362190;
    public static final int home = 2131362216;
    public static final int icon = 2131362219;
    public static final int icon_group = 2131362222;
    public static final int image = 2131362227;
    public static final int info = 2131362245;
    public static final int italic = 2131362263;
    public static final int left = 2131362270;
    /**
     * line1 and line3 take the consecutive values 2131362273 and 2131362274.
     */
    public static final int line1 = 2131362273;
    public static final int line3 = 2131362274;
    public static final int linearParentLayout = 2131362280;
    public static final int listMode = 2131362283;
    public static final int list_item = 2131362291;
    public static final int media_actions = 2131362336;
    public static final int message = 2131362341;
    public static final int multiply = 2131362387;
    public static final int none = 2131362398;
    public static final int normal = 2131362399;
    public static final int notification_background = 2131362406;
    public static final int notification_main_column = 2131362407;
    public static final int notification_main_column_container = 2131362408;
    public static final int parentPanel = 2131362441;
    public static final int progress_circular = 2131362503;
    public static final int progress_horizontal = 2131362506;
    public static final int radio = 2131362513;
    public static final int right = 2131362528;
    public static final int right_icon = 2131362531;
    public static final int right_side = 2131362532;
    public static final int screen = 2131362546;
    public static final int scrollIndicatorDown = 2131362549;
    public static final int scrollIndicatorUp = 2131362550;
    public static final int scrollView = 2131362551;
    /**
     * The search_ entries run from 2131362560 to 2131362570, and 2131362565 is not used among
     * them.
     */
    public static final int search_badge = 2131362560;
    public static final int search_bar = 2131362561;
    public static final int search_button = 2131362562;
    public static final int search_close_btn = 2131362563;
    public static final int search_edit_frame = 2131362564;
    public static final int search_go_btn = 2131362566;
    public static final int search_mag_icon = 2131362567;
    public static final int search_plate = 2131362568;
    public static final int search_src_text = 2131362569;
    public static final int search_voice_btn = 2131362570;
    public static final int select_dialog_listview = 2131362576;
    public static final int shortcut = 2131362599;
    public static final int spacer = 2131362633;
    public static final int split_action_bar = 2131362653;
    /**
     * The three src_ entries take the consecutive values 2131362656 to 2131362658.
     */
    public static final int src_atop = 2131362656;
    public static final int src_in = 2131362657;
    public static final int src_over = 2131362658;
    public static final int start = 2131362660;
    public static final int status_bar_latest_event_content = 2131362665;
    public static final int submenuarrow = 2131362675;
    public static final int submit_area = 2131362676;
    public static final int tabMode = 2131362683;
    public static final int tag_transition_group = 2131362692;
    public static final int tag_unhandled_key_event_manager = 2131362693;
    public static final int tag_unhandled_key_listeners = 2131362694;
    public static final int text = 2131362701;
    public static final int text2 = 2131362703;
    public static final int textSpacerNoButtons = 2131362711;
    public static final int textSpacerNoTitle = 2131362712;
    public static final int time = 2131362743;
    public static final int title = 2131362748;
    public static final int titleDividerNoCustom = 2131362749;
    public static final int title_template = 2131362752;
    public static final int top = 2131362756;
    public static final int topPanel = 2131362757;
    public static final int uniform = 2131362804;
    public static final int up = 2131362807;
    public static final int webview = 2131362822;
    /**
     * The largest value in the table is still below Integer.MAX_VALUE (2147483647), so every
     * literal fits an int without a long suffix.
     */
    public static final int wrap_content = 2131362830;
}
