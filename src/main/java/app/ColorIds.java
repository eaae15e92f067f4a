/*
 * Re-exports one colour resource id from the engine's generated R class.
 */
package app;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 颜色资源 ID
 */
public final class ColorIds {

	public static final int color_black = R.color.color_black;
}
