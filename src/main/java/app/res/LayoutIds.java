/*
 * Maps layout names to integer identifiers, all sharing the prefix 0x7f0b. Fields with an
 * initializer are compile-time constants, inlined into callers and usable as switch case labels.
 * The twelve fields declared without one are set once in the static block, never count as constant
 * expressions, and make this class initialize when first read. Declaration order does not follow
 * value order, so a value cannot be located by position.
 */
package app.res;

/**
 * 布局 ID
 */
public final class LayoutIds{

	public static final int abc_action_bar_title_item = 0x7f0b0001;

	public static final int abc_action_bar_up_container = 0x7f0b0002;

	public static final int abc_action_menu_item_layout = 0x7f0b0003;

	public static final int abc_action_menu_layout = 0x7f0b0004;

	public static final int abc_action_mode_bar = 0x7f0b0005;

	public static final int abc_action_mode_close_item_material = 0x7f0b0006;

	public static final int abc_activity_chooser_view = 0x7f0b0007;

	public static final int abc_activity_chooser_view_list_item = 0x7f0b0008;

	public static final int abc_alert_dialog_button_bar_material = 0x7f0b0009;

	public static final int abc_alert_dialog_material = 0x7f0b000a;

	public static final int abc_alert_dialog_title_material = 0x7f0b000b;

	public static final int abc_cascading_menu_item_layout = 0x7f0b000c;

	public static final int abc_dialog_title_material = 0x7f0b000d;

	public static final int abc_expanded_menu_layout = 0x7f0b000e;

	public static final int abc_list_menu_item_checkbox = 0x7f0b000f;

	public static final int abc_list_menu_item_icon = 0x7f0b0010;

	public static final int abc_list_menu_item_layout = 0x7f0b0011;

	public static final int abc_list_menu_item_radio = 0x7f0b0012;

	public static final int abc_popup_menu_header_item_layout = 0x7f0b0013;

	public static final int abc_popup_menu_item_layout = 0x7f0b0014;

	public static final int abc_screen_content_include = 0x7f0b0015;

	public static final int abc_screen_simple = 0x7f0b0016;

	public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0017;

	public static final int abc_screen_toolbar = 0x7f0b0018;

	public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0019;

	public static final int abc_search_view = 0x7f0b001a;

	public static final int abc_select_dialog_material = 0x7f0b001b;

	public static final int abc_tooltip = 0x7f0b001c;

	/**
	 * Blank final given 0x7f0b003d in the static block, so a switch over layout IDs cannot use it
	 * as a case label and must compare it with an if instead.
	 */
	public static final int grid_item_pic_selected;
	/**
	 * Holds 0x7f0b0000, the smallest value in this class; every other field here is at least one
	 * greater, starting with abc_action_bar_title_item at 0x7f0b0001.
	 */
	public final static int firstLayoutId				                = 0x7f0b0000;
	public final static int list_head_sheet;
	public final static int list_item_popup_photo;
	public final static int list_head_item;
	public final static int list_item_popup_menu;
	public final static int popup_sheet_dialog;
	public final static int popup_photo_selected;
	public final static int screen_photo_crop;
	public final static int popup_image_brower;
	public final static int screen_photo_grid;
	public final static int screen_photo_brower;
	/**
	 * Compile-time constant, so its value is copied into each caller when that caller is compiled;
	 * editing it here has no effect on callers until they are rebuilt.
	 */
	public final static int dialog_year_selector                        = 0x7f0b002e;
	public final static int popup_wheel_dialog                          = 0x7f0b00c8;
	public final static int screen_head_loading                         = 0x7f0b00d6;
	public final static int screen_exception_log;

	

	public static final int support_simple_spinner_dropdown_item = 0x7f0b011e;

	/**
	 * Values do not follow declaration order: jpush_webview_layout (0x7f0b003f) is declared before
	 * jpush_popwin_layout (0x7f0b003e), which has the lower value.
	 */
	public static final int jpush_webview_layout = 0x7f0b003f;

	public static final int jpush_popwin_layout = 0x7f0b003e;
	public static final int notification_action = 0x7f0b0084;

	public static final int notification_action_tombstone = 0x7f0b0085;

	public static final int notification_template_custom_big = 0x7f0b0086;

	public static final int notification_template_icon_group = 0x7f0b0087;

	public static final int notification_template_part_chronometer = 0x7f0b0088;

	public static final int notification_template_part_time = 0x7f0b0089;

	public static final int popup_alert_dialog = 0x7f0b00a3;

	public static final int popup_context_menu = 0x7f0b00a4;

	public static final int popup_tool_menu = 0x7f0b00ac;

	public static final int push_notification = 0x7f0b00c9;

	public static final int screen_tool_bar = 0x7f0b00ff;

	public static final int select_dialog_item_material = 0x7f0b011a;

	public static final int select_dialog_multichoice_material = 0x7f0b011b;

	public static final int select_dialog_singlechoice_material = 0x7f0b011c;

	public static final int list_item_tool_menu = 0x7f0b0075;

	// 以下 ID 在类初始化时赋值,不作为编译期常量
	static {
		// Runs once, when this class is first initialized; each of the twelve blank finals
		// receives its single permitted assignment here, and order does not matter because no
		// assignment reads another field.
		grid_item_pic_selected = 0x7f0b003d;
		list_head_item = 0x7f0b0043;
		list_head_sheet = 0x7f0b0047;
		list_item_popup_menu = 0x7f0b0062;
		list_item_popup_photo = 0x7f0b0063;
		popup_image_brower = 0x7f0b00a6;
		popup_photo_selected = 0x7f0b00a9;
		popup_sheet_dialog = 0x7f0b00aa;
		screen_exception_log = 0x7f0b00cf;
		screen_photo_brower = 0x7f0b00e6;
		screen_photo_crop = 0x7f0b00e7;
		screen_photo_grid = 0x7f0b00e8;
	}

}
