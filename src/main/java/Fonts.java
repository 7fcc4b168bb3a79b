import javax.microedition.lcdui.Font;

public final class Fonts
{
    public static final Font boldFont = Font.getFont(0, 1, 8);
    public static final Font plainFont = Font.getFont(0, 0, 8);

    static
    {
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
    }
}
