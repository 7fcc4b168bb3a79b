import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cut from one sheet into equal frames, drawn in the order given by a sequence of frame
 * numbers and with one of eight transforms (0-7). Transforms 4-7 swap the reported width and
 * height.
 */
public final class AnimatedSprite extends Widget {
  private Image sheet;
  private int frameCount;
  private int[] frameX;
  private int[] frameY;
  private int frameWidth;
  private int frameHeight;
  private int[] sequence;
  // current frame index (in the sequence array)
  private int sequenceIndex;
  // set once a sequence has been assigned; keeps loadFrames() from
  // replacing it with the default sequence
  private boolean sequenceSet;
  private int cursor;
  private int lastX;
  // untransformed size and the transform currently applied (0-7)
  private int baseWidth;
  private int baseHeight;

  private int transform;


    /**
     * Cuts the sheet into frames of the given size and uses all of them,
     * left to right and top to bottom, as the initial sequence.
     * @param image the sprite sheet image
     * @param frameWidth the pixel width of a single frame
     * @param frameHeight the pixel height of a single frame
     * @throws java.lang.IllegalArgumentException if a frame size is less
     * than 1 or does not evenly divide the image size
     */
  public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
    super(frameWidth, frameHeight);
    // Frame sizes are checked first, so the modulo tests never divide by zero.
    if ( (frameWidth < 1 || frameHeight < 1) ||
        (image.getWidth() % frameWidth != 0) ||
        (image.getHeight() % frameHeight != 0)) {
      throw new IllegalArgumentException();
    }
    loadFrames(image, frameWidth, frameHeight, false);
    cursor = 0;
    lastX = 0;
    baseWidth = width;
    baseHeight = height;
    // The transform is already 0, so this moves nothing. It only sets width and height from the
    // frame size.
    applyTransform(0);
  }

    /**
     * Gets the current index into the frame sequence.
     * @return the current sequence index
     */
  public final int getFrame() {
    return sequenceIndex;
  }

  public final int getSequenceLength() {
    return sequence.length;
  }

    /**
     * Advances to the next frame in the sequence, wrapping around to the
     * first frame after the last one.
     */
  public final void nextFrame() {
    // The sequence always has at least one entry (setSequence rejects empty ones), so the modulo
    // is never by zero.
    sequenceIndex = ( (sequenceIndex + 1) % sequence.length);
  }


    /**
     * Draws the current frame at this sprite's position with the current
     * transform, if the sprite is visible.
     * @param g the Graphics object to draw with
     * @throws java.lang.NullPointerException if <code>g</code> is null
     */
  public final void draw(Graphics g) {
    if (g == null) {
      throw new NullPointerException();
    }
    if (visible) {
       ImageDraw.drawRegion(g, sheet,
                           frameX[sequence[sequenceIndex]],
                           frameY[sequence[sequenceIndex]],
                           frameWidth, frameHeight,
                           transform,
                           x, y,
                          Graphics.TOP | Graphics.LEFT);
    }
  }


    /**
     * Replaces the frame sequence and restarts it from its first entry.
     * @param sequence the new sequence of frame numbers
     * @throws java.lang.IllegalArgumentException if sequence is empty
     * @throws java.lang.ArrayIndexOutOfBoundsException if a frame number
     * is negative or not less than the number of frames
     */
  public final void setSequence(int[] sequence) {
    // Every entry is validated before any field changes, so a rejected sequence leaves the old one
    // and its index in place.
    if (sequence.length < 1) {
      throw new IllegalArgumentException();
    }
    for (int i = 0; i < sequence.length; i++) {
      if (sequence[i] < 0 || sequence[i] >= frameCount) {
        throw new ArrayIndexOutOfBoundsException();
      }
    }
    // keeps loadFrames() from replacing this sequence
    sequenceSet = true;
    // Copied, so later changes to the caller's array don't alter playback.
    this.sequence = new int[sequence.length];
    System.arraycopy(sequence, 0, this.sequence, 0, sequence.length);
    sequenceIndex = 0;
  }


    /**
     * Sets the transform used when drawing the frames.
     * @param t the transform, 0 to 7
     * @throws java.lang.IllegalArgumentException if t is out of range
     */
  public final void setTransform(int t) {
    applyTransform(t);
  }

  private void loadFrames(Image img, int frameWidth, int frameHeight,
                          boolean preCalculated) {
    int imgWidth = img.getWidth();
    int imgHeight = img.getHeight();
    int columns = (imgWidth / frameWidth);
    int rows = (imgHeight / frameHeight);
    sheet = img;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;
    frameCount = columns * rows;
    frameX = new int[frameCount];
    frameY = new int[frameCount];
    sequenceIndex = 0;
    // Once a sequence has been set, it is kept as it is even though the frame table is rebuilt.
    if (!sequenceSet) {
      // default sequence -- filled in the loop below
      sequence = new int[frameCount];
    }
    // init frame data
    int index = 0;
    // Frames are numbered row by row. A 64x32 sheet with 16x16 frames gives 8 frames, and frame 5
    // is at (16, 16).
    for (int y = 0; y < imgHeight; y += frameHeight) {
      for (int x = 0; x < imgWidth; x += frameWidth) {
        frameX[index] = x;
        frameY[index] = y;
        // default sequence increments the frame number one at a time
        if (!sequenceSet) {
          sequence[index] = index;
        }
        index++;
      }
    }
  }

  private void applyTransform(int newTransform) {
    // Shifts the position so the frame's pixel (0,0) stays at the same screen spot across the
    // change. With frameWidth 16, going from 0 to 2 gives xDiff = 0 - 15 = -15.
    int xDiff = mapX(0, 0, transform) - mapX(0, 0, newTransform);
    int yDiff = mapY(0, 0, transform) - mapY(0, 0, newTransform);
    x += xDiff;
    y += yDiff;
    // Transforms 4-7 swap the axes, so the reported width and height swap too.
    switch (newTransform) {
      case 0:
      case 1:
      case 2:
      case 3:
        width = frameWidth;
        height = frameHeight;
        break;
      case 4:
      case 5:
      case 6:
      case 7:
        width = frameHeight;
        height = frameWidth;
        break;
      default:
        throw new IllegalArgumentException();
    }
    transform = newTransform;
  }

  /**
   * Screen column of frame pixel (x,y) under transform t. mapY gives the row. Both throw for t
   * outside 0-7.
   */
  private int mapX(int x, int y, int t) {
    int x2 = 0;
    switch (t) {
      case 0:
        x2 = x;
        break;
      case 1:
        x2 = x;
        break;
      case 2:
        x2 = frameWidth - x - 1;
        break;
      case 3:
        x2 = frameWidth - x - 1;
        break;
      case 4:
        x2 = y;
        break;
      case 5:
        x2 = frameHeight - y - 1;
        break;
      case 6:
        x2 = y;
        break;
      case 7:
        x2 = frameHeight - y - 1;
        break;
      default:
        throw new IllegalArgumentException();
    }
    return x2;
  }

  private int mapY(int x, int y, int t) {
    int y2 = 0;
    switch (t) {
      case 0:
        y2 = y;
        break;
      case 1:
        y2 = frameHeight - y - 1;
        break;
      case 2:
        y2 = y;
        break;
      case 3:
        y2 = frameHeight - y - 1;
        break;
      case 4:
        y2 = x;
        break;
      case 5:
        y2 = x;
        break;
      case 6:
        y2 = frameWidth - x - 1;
        break;
      case 7:
        y2 = frameWidth - x - 1;
        break;
      default:
        throw new IllegalArgumentException();
    }
    return y2;
  }
}
