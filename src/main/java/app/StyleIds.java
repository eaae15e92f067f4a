/*
 * Re-exports two style resource ids from the engine UI client's generated R class.
 */
package app;

import com.dorsalin.game.engine.ui.client.R;

/**
 * 样式资源 ID
 */
public final class StyleIds {

	public static final int dialog_show = R.style.dialog_show;

	public static final int photo_catalog_show = R.style.photo_catalog_show;
}
