/*
 * Gives names to integer view identifiers, all in the 0x7f08 range, for code that looks up widgets
 * by ID. Fields written with an initializer are compile-time constants inlined into callers; the
 * rest are blank finals set in the static block when the class initializes. That split decides how
 * callers may use a field: only constants can be switch case labels, and only blank finals are
 * read from this class at run time, so edits to them reach callers without recompiling them.
 */
package app.res;

/**
 * 控件 ID
 */
public final class ViewIds{

	/**
	 * Constants largely rise in value along the declaration order, so neighbours by name usually
	 * sit next to each other by value: action_bar is 0x7f080006 and action_bar_activity_content is
	 * 0x7f080007.
	 */
	public static final int action_bar = 0x7f080006;

	public static final int action_bar_activity_content = 0x7f080007;

	public static final int action_bar_container = 0x7f080008;

	public static final int action_bar_root = 0x7f080009;

	public static final int action_bar_spinner = 0x7f08000a;

	public static final int action_bar_subtitle = 0x7f08000b;

	public static final int action_bar_title = 0x7f08000c;

	public static final int action_container = 0x7f08000d;

	public static final int action_context_bar = 0x7f08000e;

	public static final int action_divider = 0x7f08000f;

	public static final int action_image = 0x7f080010;

	public static final int action_menu_divider = 0x7f080011;

	public static final int action_menu_presenter = 0x7f080012;

	public static final int action_mode_bar = 0x7f080013;

	public static final int action_mode_bar_stub = 0x7f080014;

	public static final int action_mode_close_button = 0x7f080015;

	public static final int action_text = 0x7f080017;

	/**
	 * Despite the name, this holds a value in this class's 0x7f08 range (0x7f080018), not one from
	 * the 0x7f0b range used by LayoutIds.
	 */
	public static final int actionbarLayoutId = 0x7f080018;

	public static final int actions = 0x7f080019;

	public static final int activity_chooser_view_content = 0x7f08001a;

	public static final int add = 0x7f08001b;

	/**
	 * First blank final here: album_count, album_image and album_name get the consecutive values
	 * 0x7f08001c to 0x7f08001e in the static block, filling the gap between add (0x7f08001b) and
	 * alertTitle (0x7f08001f).
	 */
	public static final int album_count;

	public static final int album_image;

	public static final int album_name;

	public static final int alertTitle = 0x7f08001f;

	public static final int always = 0x7f080021;

	public static final int async = 0x7f080030;

	public static final int beginning = 0x7f080034;

	public static final int blocking = 0x7f080035;

	public static final int bottom = 0x7f080036;

	/**
	 * btn_cancel is blank and set to 0x7f08003a, while dialog_btn_cancel and tv_cancle are
	 * constants; a switch can use those two as case labels, but btn_cancel must be tested with an
	 * if.
	 */
	public static final int btn_cancel;

	public static final int buttonPanel = 0x7f08004c;

	public static final int checkbox = 0x7f080060;

	public static final int checkbox_selected;

	public static final int child_checkbox;

	public static final int child_grid;

	public static final int child_image;

	public static final int chronometer = 0x7f080065;

	public static final int collapseActionView = 0x7f080069;

	public static final int content = 0x7f08007a;

	public static final int contentPanel = 0x7f08007b;

	public static final int content_layout = 0x7f08007c;

	public static final int custom = 0x7f0800ab;

	public static final int customPanel = 0x7f0800ac;

	public static final int day_pv = 0x7f0800af;

	public static final int decor_content_parent = 0x7f0800b3;

	public static final int default_activity_button = 0x7f0800b4;

	public static final int dialog_btn_cancel = 0x7f0800ba;

	public static final int dialog_btn_ok = 0x7f0800bb;

	public static final int dialog_center_layout = 0x7f0800bc;

	public static final int dialog_content = 0x7f0800bd;

	public static final int dialog_icon = 0x7f0800be;

	public static final int dialog_title = 0x7f0800bf;

	public static final int disableHome = 0x7f0800c2;

	public static final int edit_query = 0x7f0800c6;

	public static final int end = 0x7f0800cf;

	public static final int et_pwd;

	public static final int expand_activities_button = 0x7f0800d5;

	public static final int expanded_menu = 0x7f0800d6;

	public static final int forever = 0x7f080116;

	public static final int framelayout = 0x7f080117;

	public static final int fullWebView = 0x7f080118;

	public static final int group_divider = 0x7f080150;

	/**
	 * The four head_ fields around head_contentLayout are blank finals (0x7f080153, 0x7f080155,
	 * 0x7f080157, 0x7f080158), while head_contentLayout is a constant at 0x7f080154, so one switch
	 * cannot cover this whole group.
	 */
	public static final int head_arrowImageView;

	public static final int head_contentLayout = 0x7f080154;

	public static final int head_lastUpdatedTextView;

	public static final int head_progressBar;

	public static final int head_tipsTextView;

	public static final int home = 0x7f08015b;

	public static final int homeAsUp = 0x7f08015c;

	public static final int icon = 0x7f080189;

	public static final int icon_group = 0x7f08018a;

	public static final int ifRoom = 0x7f08018c;

	public static final int image = 0x7f08018d;

	public static final int imageView = 0x7f08018e;

	public static final int imageView2 = 0x7f08018f;

	public static final int imageView3 = 0x7f080191;

	public static final int imgRichpushBtnBack = 0x7f080195;

	public static final int imgView = 0x7f080196;

	public static final int info = 0x7f0801a2;

	public static final int italic = 0x7f0801b1;

	public static final int item_icon = 0x7f080219;

	public static final int item_name;

	public static final int layout_bg = 0x7f0802a2;

	public static final int layout_bottom = 0x7f0802a3;

	public static final int layout_catalog;

	public static final int layout_head_bar;

	public static final int layout_log;

	public static final int layout_pwd;

	public static final int layout_tip = 0x7f0802c9;

	public static final int left = 0x7f0802cb;

	/**
	 * Same simple name as DrawableIds.line1 but a different value (0x7f0802cc against 0x7f0d0162);
	 * both are plain int, so the compiler will not catch one passed where the other is meant, and
	 * on-demand static imports of both classes make an unqualified line1 ambiguous.
	 */
	public static final int line1 = 0x7f0802cc;

	public static final int line3 = 0x7f0802cd;

	public static final int listMode = 0x7f0802ce;

	public static final int list_catalog;

	public static final int list_item = 0x7f0802d3;

	public static final int list_menu;

	public static final int loading_center_layout = 0x7f0802d8;

	public static final int message = 0x7f0802e6;

	public static final int middle = 0x7f0802e8;

	public static final int month_pv = 0x7f0802eb;

	public static final int multiply = 0x7f0802ee;

	public static final int never = 0x7f0802f1;

	public static final int none = 0x7f0802f2;

	public static final int normal = 0x7f0802f3;

	public static final int notification_background = 0x7f0802f4;

	public static final int notification_main_column = 0x7f0802f5;

	public static final int notification_main_column_container = 0x7f0802f6;

	public static final int parentPanel = 0x7f080313;

	public static final int pickerview = 0x7f080322;

	public static final int popLayoutId = 0x7f080346;

	public static final int progressBar = 0x7f08035d;

	public static final int progress_circular = 0x7f08035e;

	public static final int progress_horizontal = 0x7f08035f;

	public static final int pushPrograssBar = 0x7f080360;

	public static final int push_notification_bg = 0x7f080361;

	public static final int push_notification_big_icon = 0x7f080362;

	public static final int push_notification_content = 0x7f080363;

	public static final int push_notification_date = 0x7f080364;

	public static final int push_notification_dot = 0x7f080365;

	public static final int push_notification_layout_lefttop = 0x7f080366;

	public static final int push_notification_small_icon = 0x7f080367;

	public static final int push_notification_title = 0x7f080368;

	public static final int push_root_view = 0x7f080369;

	public static final int radio = 0x7f08036e;

	public static final int right = 0x7f080392;

	public static final int right_icon = 0x7f080393;

	public static final int right_side = 0x7f080394;

	public static final int rlRichpushTitleBar = 0x7f080395;

	public static final int screen = 0x7f0803d9;

	public static final int screen_content_layout;

	public static final int screen_head_layout = 0x7f0803dc;

	public static final int screen_loading_layout;

	public static final int scrollIndicatorDown = 0x7f0803df;

	public static final int scrollIndicatorUp = 0x7f0803e0;

	public static final int scrollView = 0x7f0803e1;

	/**
	 * scroll_view (blank, 0x7f0803e3) and scrollView (constant, 0x7f0803e1) differ only in
	 * spelling and hold different identifiers, so using one for the other still compiles but
	 * refers to a different view.
	 */
	public static final int scroll_view;

	public static final int search_badge = 0x7f0803e5;

	public static final int search_bar = 0x7f0803e6;

	public static final int search_button = 0x7f0803e9;

	public static final int search_close_btn = 0x7f0803ea;

	public static final int search_edit_frame = 0x7f0803eb;

	public static final int search_go_btn = 0x7f0803ec;

	public static final int search_mag_icon = 0x7f0803ed;

	public static final int search_plate = 0x7f0803ee;

	public static final int search_src_text = 0x7f0803ef;

	public static final int search_voice_btn = 0x7f0803f0;

	public static final int select_dialog_listview = 0x7f0803f1;

	public static final int shortcut = 0x7f080422;

	public static final int showCustom = 0x7f080423;

	public static final int showHome = 0x7f080424;

	public static final int showTitle = 0x7f080425;

	public static final int spacer = 0x7f080459;

	public static final int split_action_bar = 0x7f08045a;

	public static final int src_atop = 0x7f08045d;

	public static final int src_in = 0x7f08045e;

	public static final int src_over = 0x7f08045f;

	public static final int start = 0x7f080461;

	public static final int status_view = 0x7f080462;

	public static final int submenuarrow = 0x7f08049f;

	public static final int submit_area = 0x7f0804a0;

	public static final int tabMode = 0x7f0804a1;

	public static final int tag_transition_group = 0x7f0804aa;

	public static final int tag_unhandled_key_event_manager = 0x7f0804ab;

	public static final int tag_unhandled_key_listeners = 0x7f0804ac;

	public static final int text = 0x7f0804ad;

	public static final int text2 = 0x7f0804ae;

	public static final int textSpacerNoButtons = 0x7f0804af;

	public static final int textSpacerNoTitle = 0x7f0804b0;

	public static final int time = 0x7f0804e5;

	public static final int title = 0x7f0804e6;

	public static final int titleDividerNoCustom = 0x7f0804e7;

	public static final int title_layout = 0x7f0804e8;

	public static final int title_template = 0x7f0804e9;

	public static final int top = 0x7f0804eb;

	public static final int topPanel = 0x7f0804ec;

	/**
	 * The top_ bar fields from here through touch_img are all blank finals, so reading any of
	 * them, for example top_left_layout at 0x7f080506, first runs the static block if the class is
	 * not yet initialized.
	 */
	public static final int top_center_img;

	public static final int top_center_label;

	public static final int top_center_layout;

	public static final int top_center_subtitle;

	public static final int top_left_img;

	public static final int top_left_label;

	public static final int top_left_layout;

	public static final int top_right_img;

	public static final int top_right_label;

	public static final int top_right_layout;

	public static final int top_right_other_img;

	public static final int top_right_other_label;

	public static final int top_right_other_layout;

	public static final int top_view;

	public static final int touch_img;

	public static final int tvRichpushTitle = 0x7f080516;

	/**
	 * tv_cancle, tv_select and tv_title are constants and can serve as case labels; tv_catalog,
	 * tv_log, tv_mark and tv_tip between them are blank finals and cannot.
	 */
	public static final int tv_cancle = 0x7f080522;

	public static final int tv_catalog;

	public static final int tv_log;

	public static final int tv_mark;

	public static final int tv_select = 0x7f080538;

	public static final int tv_tip;

	public static final int tv_title = 0x7f080547;

	public static final int uniform = 0x7f08054a;

	public static final int up = 0x7f08054c;

	public static final int useLogo = 0x7f08054e;

	public static final int view_pager;

	public static final int withText = 0x7f0805c2;

	public static final int wrap_content = 0x7f0805c4;

	public static final int wvPopwin = 0x7f0805c5;

	public static final int year_pv = 0x7f0805c6;

	// 以下 ID 在类初始化时赋值,不作为编译期常量
	static {
		// Each of the forty-three blank finals receives its single permitted assignment in this
		// block; a missing or repeated assignment is a compile error, and because no caller has
		// these values inlined, a change here takes effect without recompiling callers.
		album_count = 0x7f08001c;
		album_image = 0x7f08001d;
		album_name = 0x7f08001e;
		btn_cancel = 0x7f08003a;
		checkbox_selected = 0x7f080061;
		child_checkbox = 0x7f080062;
		child_grid = 0x7f080063;
		child_image = 0x7f080064;
		et_pwd = 0x7f0800d3;
		head_arrowImageView = 0x7f080153;
		head_lastUpdatedTextView = 0x7f080155;
		head_progressBar = 0x7f080157;
		head_tipsTextView = 0x7f080158;
		item_name = 0x7f08023c;
		layout_catalog = 0x7f0802a4;
		layout_head_bar = 0x7f0802a8;
		layout_log = 0x7f0802ac;
		layout_pwd = 0x7f0802b3;
		list_catalog = 0x7f0802cf;
		list_menu = 0x7f0802d5;
		screen_content_layout = 0x7f0803db;
		screen_loading_layout = 0x7f0803dd;
		scroll_view = 0x7f0803e3;
		top_center_img = 0x7f0804f7;
		top_center_label = 0x7f0804f8;
		top_center_layout = 0x7f0804f9;
		top_center_subtitle = 0x7f080501;
		top_left_img = 0x7f080504;
		top_left_label = 0x7f080505;
		top_left_layout = 0x7f080506;
		top_right_img = 0x7f080507;
		top_right_label = 0x7f080508;
		top_right_layout = 0x7f080509;
		top_right_other_img = 0x7f08050a;
		top_right_other_label = 0x7f08050b;
		top_right_other_layout = 0x7f08050c;
		top_view = 0x7f08050d;
		touch_img = 0x7f08050f;
		tv_catalog = 0x7f080523;
		tv_log = 0x7f08052d;
		tv_mark = 0x7f08052f;
		tv_tip = 0x7f080546;
		// Assigned last, but order within the block does not matter, since no assignment here
		// reads another field.
		view_pager = 0x7f0805bd;
	}

}
