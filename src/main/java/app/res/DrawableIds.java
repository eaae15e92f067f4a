/*
 * Holds integer identifiers for image resources as static final int fields that other code reads
 * by name, all sharing the prefix 0x7f0d. Most fields are compile-time constants that the compiler
 * copies into each caller. The other seven are blank finals filled by the static block, so callers
 * read them from this class at run time, and the first such read runs that block.
 */
package app.res;

/**
 * 图片资源 ID
 */
public final class DrawableIds{

	public static final int arrow;

	public static final int bg_example_1;

	public static final int bg_img_loading;

	public static final int camera_ic;

	public static final int h_line_ic = 0x7f0d005d;

	public static final int ic_error;

	public static final int ic_launcher;

	public static final int info_ic = 0x7f0d012c;

	public static final int line1 = 0x7f0d0162;

	public static final int line2 = 0x7f0d0163;

	public static final int navigation_back_ic = 0x7f0d0164;

	public static final int null_ic = 0x7f0d0165;

	public static final int photo_check_ic = 0x7f0d0166;

	/**
	 * Blank final, given 0x7f0d0167 in the static block; that value sits between photo_check_ic
	 * (0x7f0d0166) and photo_uncheck_ic (0x7f0d0168).
	 */
	public static final int photo_default_ic;

	public static final int photo_uncheck_ic = 0x7f0d0168;

	public static final int progress_dialog_anim_01 = 0x7f0d016d;

	public static final int progress_dialog_anim_02 = 0x7f0d016e;

	public static final int progress_dialog_anim_03 = 0x7f0d016f;

	public static final int progress_dialog_anim_04 = 0x7f0d0170;

	public static final int progress_dialog_anim_05 = 0x7f0d0171;

	public static final int progress_dialog_anim_06 = 0x7f0d0172;

	public static final int progress_dialog_anim_07 = 0x7f0d0173;

	public static final int progress_dialog_anim_08 = 0x7f0d0174;

	public static final int progress_dialog_anim_09 = 0x7f0d0175;

	public static final int progress_dialog_anim_10 = 0x7f0d0176;

	public static final int question_ic = 0x7f0d0177;

	public static final int show_more_ic = 0x7f0d0181;

	public static final int v_line_ic = 0x7f0d018f;

	// 以下 ID 在类初始化时赋值,不作为编译期常量
	static {
		// Each blank final must be assigned exactly once here, or compilation fails; because
		// callers do not inline these seven values, a change here reaches them without recompiling
		// them.
		arrow = 0x7f0d0001;
		bg_example_1 = 0x7f0d0017;
		bg_img_loading = 0x7f0d0021;
		camera_ic = 0x7f0d003a;
		ic_error = 0x7f0d0099;
		ic_launcher = 0x7f0d00c3;
		photo_default_ic = 0x7f0d0167;
	}

}
