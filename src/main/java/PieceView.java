/*
 * Draws a board piece using an `AnimatedSprite` cut from a sheet chosen by team and rank.
 * `setState` picks which sprite frames loop for state 0, 1 or 2. `drawPiece` positions, draws and
 * then advances that animation, so each draw call shows the next frame. `drawSelected` and
 * `drawHidden` instead copy fixed cells from shared marker and face images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PieceView extends Piece {
  private AnimatedSprite animation;

  public PieceView(int rank, byte team) {
    super(rank, team);
    Image image;
    if (team == -1) {
      image = ImageLoader.loadCachedImage(UiResources.imageCache,
                                          "/zi/z" + rank + ".png");
      // Frames are laid out side by side: rank 0 has 3, rank 1 has 2, and higher ranks have 5.
      // Each frame is the image width divided by this count.
      int frameCount = 0;
      if (rank < 2) {
        if (rank == 0) {
          frameCount = 3;
        }
        else {
          frameCount = 2;
        }
      }
      else {
        frameCount = 5;
      }

      animation = new AnimatedSprite(image,
                                     image.getWidth() / frameCount,
                                     image.getHeight());
    }
    else {
      image = ImageLoader.loadCachedImage(UiResources.imageCache,
                                          "/zi/d0.png");
      animation = new AnimatedSprite(image, image.getWidth() / 4,
                                     image.getHeight());
    }
    setState((byte) 0);
  }

  public final void setState(byte state) {
    switch (state) {
      case 0:
        animation.setTransform(0);
        // A new `int[1]` holds a single 0, so the piece stays still on its first frame.
        animation.setSequence(new int[1]);
        break;
      case 1:
        // Each frame repeats, so it holds for two draw calls.
        animation.setSequence(new int[] {0, 0, 1, 1});
        break;
      case 2:
        // Each sequence has to stay within the sheet's frame count, or `setSequence` throws; ranks
        // 0 and 1 have only frames 0 and 1.
        if (rank < 2) {
          animation.setSequence(new int[] {0, 1});
        }
        else {
          if (team == 1) {
            animation.setSequence(new int[] {2, 3});
          }
          else {
            animation.setSequence(new int[] {2, 3, 4});
          }
        }
        break;
        default:
        break;
    }
    this.state = state;
 }

  public final void drawSelected(Graphics graphics, int x, int y) {
    if (team == -1) {
      Image image = ImageLoader.loadCachedImage(UiResources.imageCache,
                                                "/mmpa.png");
      // Cells in the marker image are 13 pixels wide, so rank 3 reads from x 39. The other team
      // uses the fixed cells at 156 and 169.
      ImageDraw.drawRegion(graphics, image, rank * 13, 0, 13, 13,
                           0, x, y,
                           Graphics.HCENTER | Graphics.VCENTER);
    }
    else {
      if ( (!Board.living[1]) && rank == 0) {
        Image image = ImageLoader.loadCachedImage(UiResources.imageCache,
                                                  "/mmpa.png");
        ImageDraw.drawRegion(graphics, image, 169, 0, 13, 13,
                             0, x, y,
                             Graphics.HCENTER | Graphics.VCENTER);

      }
      else {
        Image image = ImageLoader.loadCachedImage(UiResources.imageCache,
                                                  "/mmpa.png");
        ImageDraw.drawRegion(graphics, image, 156, 0, 13, 13,
                             0, x, y,
                             Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }

  public final void drawPiece(Graphics graphics, int x, int y) {
    // transform 2 mirrors the frames
    if (facing != 0) {
      // The transform is set before the position because `applyTransform` moves the sprite, and
      // `setPosition` then overrides that move.
      animation.setTransform(2);
    }
    else {
      animation.setTransform(0);
    }
    // Centers the sprite horizontally and puts its bottom 5 pixels below y: a 20x30 frame at (100,
    // 80) is drawn from (90, 55).
    animation.setPosition(x - (animation.getWidth() >> 1),
                          y - animation.getHeight() + 5);
    animation.draw(graphics);
    animation.nextFrame();
  }

  public final void drawHidden(Graphics graphics, int x, int y) {
    Image image;
    if (team == -1) {
      image = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz0.png");
      // The team -1 face image stacks 12 equal rows, one per rank. The other team's image has 13
      // rows and always uses the last one.
      int frameHeight = image.getHeight() / 12;
      ImageDraw.drawRegion(graphics, image, 0, frameHeight * rank,
                           image.getWidth(),
                           frameHeight, 0, x, y - 5, Graphics.TOP | Graphics.HCENTER);
    }
    else {
      image = ImageLoader.loadCachedImage(UiResources.imageCache, "/qiz1.png");
      int frameHeight = image.getHeight() / 13;
      int frameNum = 12;
      ImageDraw.drawRegion(graphics, image, 0, frameHeight * frameNum,
                           image.getWidth(),
                           frameHeight, 0, x, y - 5, Graphics.TOP | Graphics.HCENTER);
    }
  }

}
