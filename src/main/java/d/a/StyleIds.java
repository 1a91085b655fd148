/*
 * Holds four fixed integer resource ids as public constants named by their order.
 */
package d.a;

public final class StyleIds {
    public static final int fourth = 2131755289;
    public static final int second = 2131755276;
    public static final int third = 2131755288;
    public static final int first = 2131755012;
}
