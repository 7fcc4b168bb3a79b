/**
 * Base for an on-screen element with a position set by setPosition and a width and height fixed at
 * construction; negative sizes throw IllegalArgumentException, and elements start visible.
 */
public abstract class Widget
{
    int x;
    int y;
    int width;
    int height;
    boolean visible = true;

    Widget(int width, int height)
    {
        if (width < 0) throw new IllegalArgumentException();
        this.width = width;
        if (height < 0) throw new IllegalArgumentException();
        this.height = height;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int getWidth() {return width;}

    public final int getHeight() {return height;}

}
