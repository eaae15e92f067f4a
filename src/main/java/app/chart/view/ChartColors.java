/*
 * Holds three static, non-final ARGB color values shared across the package.
 */
package app.chart.view;

public class ChartColors {
	public static int upColor = 0xFFE8533F;
	public static int textColor = 0xFF15CC63;
	public static int downColor = 0xFF01B94F;
}
