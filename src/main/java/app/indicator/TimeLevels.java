package app.indicator;

/**
 * The trading minutes of an A-share day as HHmm integers, the form quote times are parsed into:
 * 930 to 1130 and 1301 to 1500, 241 slots. levels and minutes are the same array.
 */
public class TimeLevels {

    public static final int[] minutes = new int[241];
    public static final int[] levels = minutes;

    static {
        int index = 0;
        for (int t = 930; t <= 1500; t = t % 100 == 59 ? t + 41 : t + 1) {
            if (t <= 1130 || t > 1300) {
                minutes[index++] = t;
            }
        }
    }
}
