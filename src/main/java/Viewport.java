/**
 * Mutable view rectangle, 128 by 160 at the origin by default, plus scrollMode and boxed.
 */
public final class Viewport {
    public int x               = 0;
    public int y               = 0;
    public int width           = 128;
    public int height          = 160;
    public int scrollMode      = 2;
    public boolean boxed       = false;
}
