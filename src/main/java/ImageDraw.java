/*
 * Thin wrappers over Graphics.drawRegion; drawImage uses the image's full size as the source
 * rectangle with no transform, so it draws the whole image at the given anchor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDraw {
	public static void drawRegion(Graphics g, Image i, int sourceX, int sourceY,
			int width, int height, int transform, int x, int y, int type) {
		GameConfig.getInstance();
		g.drawRegion(i, sourceX, sourceY, width, height, transform, x, y, type);
	}

	public static void drawImage(Graphics g, Image i, int x, int y, int type) {
		GameConfig.getInstance();
		g.drawRegion(i, 0, 0, i.getWidth(), i.getHeight(), 0, x, y, type);
	}
}
