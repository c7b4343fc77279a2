/*
 * Gives each listed name a fixed int identifier through public static final fields. The names
 * appear in ASCII order and the values rise with every declaration, from action_bar at 2131230726
 * to wrap_content at 2131230906, so no two names share one. The sequence does skip numbers in many
 * places. Six fields are blank finals that get their values in the static initializer at the end;
 * the rest are compile-time constants set from literals.
 */
package app.resources;

/**
 * Final and made up only of static fields, so it cannot be extended and has no per-instance state.
 */
public final class ViewIds {
    /**
     * The compiler inlines literal-initialized fields into any class that reads them. A changed
     * value therefore reaches those classes only after they are recompiled.
     */
    public static final int action_bar = 2131230726;
    public static final int action_bar_activity_content = 2131230727;
    public static final int action_bar_container = 2131230728;
    public static final int action_bar_root = 2131230729;
    public static final int action_bar_spinner = 2131230730;
    public static final int action_bar_subtitle = 2131230731;
    public static final int action_bar_title = 2131230732;
    public static final int action_container = 2131230733;
    public static final int action_context_bar = 2131230734;
    public static final int action_divider = 2131230735;
    public static final int action_image = 2131230736;
    public static final int action_menu_divider = 2131230737;
    public static final int action_menu_presenter = 2131230738;
    public static final int action_mode_bar = 2131230739;
    public static final int action_mode_bar_stub = 2131230740;
    public static final int action_mode_close_button = 2131230741;
    public static final int action_text = 2131230742;
    public static final int actions = 2131230743;
    public static final int activity_chooser_view_content = 2131230744;
    public static final int add = 2131230745;
    public static final int alertTitle = 2131230746;
    /**
     * The numbers are not contiguous. alertTitle is 2131230746 and async is 2131230749, so no
     * field here uses 2131230747 or 2131230748. In the same way, auto at 2131230750 is followed by
     * blocking at 2131230752.
     */
    public static final int async = 2131230749;
    public static final int auto = 2131230750;
    public static final int blocking = 2131230752;
    public static final int bottom = 2131230753;
    public static final int buttonPanel = 2131230754;
    public static final int center = 2131230755;
    public static final int checkbox = 2131230758;
    public static final int chronometer = 2131230759;
    /**
     * container, at 2131230763, follows chronometer at 2131230759 and leaves three values unused.
     * That is the widest step here, matched by 2131230779 to 2131230781 after end and by
     * 2131230857 to 2131230859 after shortcut.
     */
    public static final int container = 2131230763;
    public static final int content = 2131230764;
    public static final int contentPanel = 2131230765;
    public static final int coordinator = 2131230766;
    public static final int custom = 2131230767;
    public static final int customPanel = 2131230768;
    public static final int decor_content_parent = 2131230769;
    public static final int default_activity_button = 2131230770;
    public static final int design_bottom_sheet = 2131230771;
    public static final int design_menu_item_action_area = 2131230772;
    /**
     * This blank final gets 2131230773 in the static block, so it is not a compile-time constant.
     * It is read at run time, which initializes this class first, and it cannot be a switch case
     * label. Together with design_menu_item_text at 2131230774, it fills the gap between
     * design_menu_item_action_area at 2131230772 and design_navigation_view at 2131230775.
     */
    public static final int design_menu_item_action_area_stub;
    public static final int design_menu_item_text;
    public static final int design_navigation_view = 2131230775;
    public static final int edit_query = 2131230777;
    public static final int end = 2131230778;
    public static final int expand_activities_button = 2131230782;
    public static final int expanded_menu = 2131230783;
    public static final int fill = 2131230784;
    public static final int filled = 2131230787;
    public static final int fixed = 2131230788;
    public static final int forever = 2131230789;
    public static final int ghost_view = 2131230790;
    public static final int group_divider = 2131230791;
    public static final int home = 2131230792;
    public static final int icon = 2131230794;
    public static final int icon_group = 2131230795;
    public static final int image = 2131230797;
    public static final int info = 2131230798;
    public static final int italic = 2131230799;
    public static final int item_touch_helper_previous_elevation = 2131230800;
    public static final int labeled = 2131230801;
    public static final int largeLabel = 2131230802;
    public static final int left = 2131230803;
    public static final int line1 = 2131230804;
    public static final int line3 = 2131230805;
    public static final int listMode = 2131230806;
    public static final int list_item = 2131230807;
    public static final int masked = 2131230808;
    public static final int message = 2131230809;
    public static final int mini = 2131230811;
    /**
     * These two are also blank finals, set to 2131230812 and 2131230813 in the static block. They
     * sit between mini at 2131230811 and multiply at 2131230814.
     */
    public static final int mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag;
    public static final int multiply = 2131230814;
    public static final int navigation_header_container = 2131230815;
    public static final int none = 2131230817;
    public static final int normal = 2131230818;
    public static final int notification_background = 2131230819;
    public static final int notification_main_column = 2131230820;
    public static final int notification_main_column_container = 2131230821;
    public static final int outline = 2131230822;
    public static final int parallax = 2131230823;
    public static final int parentPanel = 2131230824;
    public static final int parent_matrix = 2131230825;
    public static final int pin = 2131230826;
    public static final int progress_circular = 2131230828;
    public static final int progress_horizontal = 2131230829;
    public static final int radio = 2131230831;
    public static final int right = 2131230832;
    public static final int right_icon = 2131230833;
    public static final int right_side = 2131230834;
    public static final int save_image_matrix = 2131230835;
    public static final int save_non_transition_alpha = 2131230836;
    public static final int save_scale_type = 2131230837;
    public static final int screen = 2131230838;
    /**
     * In ASCII order capitals sort before lowercase letters, which is why scrollIndicatorDown,
     * scrollIndicatorUp and scrollView come before scrollable, and their values rise in that same
     * order.
     */
    public static final int scrollIndicatorDown = 2131230840;
    public static final int scrollIndicatorUp = 2131230841;
    public static final int scrollView = 2131230842;
    public static final int scrollable = 2131230843;
    public static final int search_badge = 2131230844;
    public static final int search_bar = 2131230845;
    public static final int search_button = 2131230846;
    public static final int search_close_btn = 2131230847;
    public static final int search_edit_frame = 2131230848;
    public static final int search_go_btn = 2131230849;
    public static final int search_mag_icon = 2131230850;
    public static final int search_plate = 2131230851;
    public static final int search_src_text = 2131230852;
    public static final int search_voice_btn = 2131230853;
    public static final int select_dialog_listview = 2131230854;
    public static final int selected = 2131230855;
    public static final int shortcut = 2131230856;
    public static final int smallLabel = 2131230860;
    /**
     * These blank finals are set to 2131230861 and 2131230862 in the static block. smallLabel is
     * 2131230860 and spacer is 2131230865, so 2131230863 and 2131230864 stay unused.
     */
    public static final int snackbar_action;
    public static final int snackbar_text;
    public static final int spacer = 2131230865;
    public static final int split_action_bar = 2131230866;
    public static final int src_atop = 2131230867;
    public static final int src_in = 2131230868;
    public static final int src_over = 2131230869;
    public static final int start = 2131230870;
    public static final int stretch = 2131230871;
    public static final int submenuarrow = 2131230872;
    public static final int submit_area = 2131230873;
    public static final int tabMode = 2131230874;
    public static final int tag_transition_group = 2131230875;
    public static final int tag_unhandled_key_event_manager = 2131230876;
    public static final int tag_unhandled_key_listeners = 2131230877;
    public static final int text = 2131230878;
    public static final int text2 = 2131230879;
    public static final int textSpacerNoButtons = 2131230880;
    public static final int textSpacerNoTitle = 2131230881;
    /**
     * This value, 2131230883, follows textSpacerNoTitle at 2131230881, which leaves 2131230882
     * unassigned.
     */
    public static final int text_input_password_toggle = 2131230883;
    public static final int textinput_counter = 2131230884;
    public static final int textinput_error = 2131230885;
    public static final int textinput_helper_text = 2131230886;
    public static final int time = 2131230887;
    public static final int title = 2131230888;
    public static final int titleDividerNoCustom = 2131230889;
    public static final int title_template = 2131230890;
    public static final int top = 2131230891;
    public static final int topPanel = 2131230892;
    public static final int touch_outside = 2131230893;
    public static final int transition_current_scene = 2131230894;
    public static final int transition_layout_save = 2131230895;
    public static final int transition_position = 2131230896;
    public static final int transition_scene_layoutid_cache = 2131230897;
    public static final int transition_transform = 2131230898;
    public static final int uniform = 2131230899;
    public static final int unlabeled = 2131230900;
    public static final int up = 2131230901;
    public static final int view_offset_helper = 2131230903;
    public static final int visible = 2131230904;
    /**
     * wrap_content, at 2131230906, is the largest value. visible sits at 2131230904, so 2131230905
     * between them is unassigned.
     */
    public static final int wrap_content = 2131230906;

    static {
        // Runs once at class initialization and gives each of the six blank finals its only value.
        // Each must be assigned exactly once, so dropping or duplicating a line here is a compile
        // error.
        design_menu_item_action_area_stub = 2131230773;
        design_menu_item_text = 2131230774;
        mtrl_child_content_container = 2131230812;
        mtrl_internal_children_alpha_tag = 2131230813;
        snackbar_action = 2131230861;
        snackbar_text = 2131230862;
    }
}
