/*
 * Shared UI drawing helpers and state: a Hashtable passed to ImageLoader.loadCachedImage by every
 * draw call shown, byte label indexes into a strip of button captions, and routines that tile the
 * background and draw the bottom soft-key bars plus a stage progress row.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiResources {
    public static Hashtable imageCache = new Hashtable(3);
    public static byte noLabel = -1;
    public static byte labelZero = 0;
    public static byte labelOne = 1;
    public static byte labelTwo = 2;
    public static byte labelThree = 3;
    public static byte labelFour = 4;
    public static byte labelFive = 5;
    public static byte labelSix = 6;
    public static byte labelEight = 8;
    public static byte labelNine = 9;
    public static byte labelTen = 10;
    public static byte labelEleven = 11;
    public static byte labelTwelve = 12;
    public static byte labelThirteen = 13;
    public static byte labelFourteen = 14;
    public static boolean debugMode = false;
    public static int[] stagePoints = new int[] {
        189, 287, 167, 282, 165, 271, 177, 265, 187, 255, 195, 246, 195, 233,
        184, 230, 173, 238, 164, 245, 150, 242, 139, 249, 127, 244, 120, 255,
        109, 263, 96, 258, 79, 260, 77, 272, 70, 282, 58, 282, 40, 262, 42,
        252, 51, 241, 47, 231, 31, 231, 34, 218, 41, 202, 46, 191, 38, 182,
        27, 173, 27, 160, 36, 150, 51, 155, 64, 157, 80, 155, 86, 144, 96,
        136, 108, 144, 109, 156, 119, 165, 134, 161, 151, 169, 162, 181, 177,
        184, 196, 183, 194, 146, 185, 124, 197, 101, 212, 80, 205, 54
    };
    public static void drawStatusBars(Graphics g, int leftLabel, int rightLabel) {
    	int screenH = GameConfig.getInstance().getHeight();
    	int screenW = GameConfig.getInstance().getWidth();
    	// noLabel (-1) suppresses that side's button; otherwise the button image is drawn in the
    	// bottom-left corner (anchor 36, Graphics.BOTTOM | Graphics.LEFT).
    	if (leftLabel != noLabel) {
    		ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/bt.png"), 0, screenH, 36);
    		// The caption strip is cut into 13-pixel rows and the label picks the row: label 1
    		// uses the 25x13 area starting at y 13.
    		ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/b_word.png"), 0,
    			leftLabel * 13, 25, 13, 0, 10, screenH - 3, 36);
    	}
    	if (rightLabel != noLabel) {
    		// Mirror of the left side, anchored bottom-right (40, Graphics.BOTTOM |
    		// Graphics.RIGHT) against the screen width.
    		ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/bt.png"), screenW, screenH, 40);
    		ImageDraw.drawRegion(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/b_word.png"), 0,
    			rightLabel * 13, 25, 13, 0, screenW - 10, screenH - 3, 40);
    	}
    	// One progress icon per five stages: stage 9 gives (9 + 1) / 5 = 2 icons at x 61 and 73,
    	// always at y 310 whatever the screen height.
    	int stepCount = (OptionStore.getInstance().getStage() + 1) / 5;
    	g.setColor(0xff0000);
    	for (int i = 0; i < stepCount; i++) {
    		ImageDraw.drawImage(g, ImageLoader.loadCachedImage(UiResources.imageCache, "/jindu.png"),
    			61 + i * 12, 310, 0);
    	}
    }
    public static void drawBackground(Graphics g) {
    	Image bgImage = ImageLoader.loadCachedImage(UiResources.imageCache, "/tmbg.png");
    	// Tiles the image down a single column from y 0 until the screen height is covered; the
    	// last tile may extend past the bottom.
    	for (int y = 0; y < GameConfig.getInstance().getHeight(); y += bgImage.getHeight()) {
    		ImageDraw.drawImage(g, bgImage, 0, y, 0);
    	}
    }
}
