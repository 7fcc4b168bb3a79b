/*
 * Runs the start-up sequence in two stages, driven by paint and onTimer. Stage 0 draws the game
 * logo and, after ten paints, a sound prompt; onTimer stores either answer and moves to stage 1
 * through onCommand. Stage 1 plays a timed three-logo animation. Its phase lives in frame and its
 * paint count in tick. At the end it clears the image cache and replaces itself with the main
 * menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
    private byte stage = 0;
   private int frame = 0;
   private int tick = 0;
   private Image[] logoImages = new Image[3];

    public SplashScreen() {
        onCommand((byte) 0);
    }

    public final boolean onPointerPressed(int keyCode, int index) {
        return true;
    }

    public final void paint(Graphics g) {
        switch (this.stage) {
            case (byte) 0:
                int y;
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                ImageDraw.drawImage(g, ImageLoader.loadImage("/bbx/gamelogo.png"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
                // tick counts paints here, so the prompt and buttons first appear on the eleventh
                // paint, after which tick stays at 10.
                if (this.tick < 10) {
                    this.tick++;
                    return;
                }
                // The prompt's baseline sits 7 pixels above the top of the no button, using that
                // image's height.
                int drawY = (this.screenHeight - ImageLoader.loadImage("/bbx/no.png").getHeight()) - 7;
                ImageDraw.drawImage(g, ImageLoader.loadImage("/bbx/soundask.png"), this.screenWidth >> 1, drawY, 33);
                Image line = ImageLoader.loadImage("/bbx/xian.png");
                // Without the separator image, three coloured one-pixel lines are drawn in its
                // place.
                if (line != null) {
                    // Anchor 36 is LEFT|BOTTOM, so the image's bottom-left corner sits at x 0.
                    g.drawImage(line, 0, drawY + 3, 36);
                } else {
                    g.setColor(12176844);
                    g.drawLine(0, drawY + 1, this.screenWidth, drawY + 1);
                    g.setColor(362688);
                    g.drawLine(0, drawY + 2, this.screenWidth, drawY + 2);
                    g.setColor(1130591);
                    g.drawLine(0, drawY + 3, this.screenWidth, drawY + 3);
                }
                y = this.screenHeight;
                ImageDraw.drawImage(g, ImageLoader.loadImage("/bbx/yes.png"), 0, y - 2, 36);
                ImageDraw.drawImage(g, ImageLoader.loadImage("/bbx/no.png"), this.screenWidth, y - 2, 40);
                return;
            case (byte) 1:
                ImageDraw.drawImage(g, ImageLoader.loadImage("/bbx/bg.png"), 0, 0, 0);
                switch (this.frame) {
                    case 0:
                        this.logoImages[0] = ImageLoader.loadImage("/bbx/logo2.png");
                        this.logoImages[1] = ImageLoader.loadImage("/bbx/logo0.png");
                        this.logoImages[2] = ImageLoader.loadImage("/bbx/logo1.png");
                        // First phase lasts ten paints. On the tenth, all three images switch, so
                        // that same paint already shows the next phase's picture.
                        if (++this.tick == 10) {
                            this.frame++;
                            this.tick = 0;
                            this.logoImages[0] = ImageLoader.loadImage("/bbx/logo50.png");
                            this.logoImages[1] = ImageLoader.loadImage("/bbx/logo50.png");
                            this.logoImages[2] = ImageLoader.loadImage("/bbx/logo50.png");
                        }
                        break;
                    case 1:
                        // The left logo flickers between logo51 and logo52 by tick parity until
                        // tick passes 15, then settles. The middle uses the opposite parity until
                        // tick passes 20, so at tick 3 the left shows logo52 and the middle
                        // logo51.
                        this.logoImages[0] = this.tick > 15 ? ImageLoader.loadImage("/bbx/logo4.png") : ImageLoader.loadImage(new StringBuffer("/bbx/logo5").append((this.tick % 2) + 1).append(".png").toString());
                        this.logoImages[1] = this.tick > 20 ? ImageLoader.loadImage("/bbx/logo2.png") : ImageLoader.loadImage(new StringBuffer("/bbx/logo5").append(((this.tick + 1) % 2) + 1).append(".png").toString());
                        this.logoImages[2] = ImageLoader.loadImage(new StringBuffer("/bbx/logo5").append((this.tick % 2) + 1).append(".png").toString());
                        if (++this.tick == 25) {
                            this.frame++;
                            this.tick = 0;
                        }
                        break;
                    case 2:
                        this.logoImages[0] = ImageLoader.loadImage("/bbx/logo4.png");
                        this.logoImages[1] = ImageLoader.loadImage("/bbx/logo2.png");
                        this.logoImages[2] = ImageLoader.loadImage("/bbx/logo3.png");
                        // After ten paints of the final images, the cache is dropped and the main
                        // menu takes over. Returning skips drawing on this last paint.
                        if (++this.tick == 10) {
                            ImageLoader.clearImageCache();
                            MainCanvas.setScreen(new MainMenuScreen());
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // The three logos are centred 71 pixels apart around the screen centre.
                ImageDraw.drawImage(g, this.logoImages[0], (this.screenWidth >> 1) - 71, this.screenHeight >> 1, 3);
                ImageDraw.drawImage(g, this.logoImages[1], this.screenWidth >> 1, this.screenHeight >> 1, 3);
                ImageDraw.drawImage(g, this.logoImages[2], (this.screenWidth >> 1) + 71, this.screenHeight >> 1, 3);
                return;
            default:
                return;
        }
    }

    public final void onTimer(int keyState) {
        switch (this.stage) {
            case (byte) 0:
                // Either answer saves the sound choice and starts the animation, but only the
                // first also plays a sound. Any other key state leaves the prompt waiting.
                if (BaseScreen.hasFlag(keyState, 32768)) {
                    OptionStore.getInstance().setSoundEnabled(true);
                    OptionStore.getInstance().save();
                    BaseScreen.playSound("/bbx/sound1.mid", 1);
                    onCommand((byte) 1);
                    return;
                } else if (BaseScreen.hasFlag(keyState, 65536)) {
                    OptionStore.getInstance().setSoundEnabled(false);
                    OptionStore.getInstance().save();
                    onCommand((byte) 1);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Changing stage restarts both counters and rebuilds the left and right touch keys.
     */
    public final void onCommand(byte newStage) {
        this.stage = newStage;
        this.frame = 0;
        this.tick = 0;
        BaseScreen.createTouchKey();
        registerLeftKey();
        registerRightKey();
        BaseScreen.installTouchKey();
    }
}
