/*
 * Wraps a string into lines that fit a box and draws them from a scroll position, either all at
 * once or revealed a little per paint. wrapText must run first: it sets the box, font and lines
 * and resets to plain mode, so startReveal has to follow it. scrollUp and scrollDown move
 * firstLine between 0 and maxVisible. paint draws from there, clipped to the box, then restores
 * the caller's clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private int left;
   private int top;
   private Vector lines;
   private int width;
   private int height;
   private int lineHeight;
   private int firstLine = 0;
   private int lineCount;
   private int lineGap;
   /**
    * Largest allowed firstLine, which keeps the last page full; it is 0 when all lines fit.
    */
   private int maxVisible = 0;
   private boolean dirty = false;
   private Font font;
   private int color;
   private int align = 0;
   private byte mode = 0;
   private String text;
    private boolean autoAdvance = false;
    /**
     * Reveal progress: the width of the current line shown so far, and that line's y offset from
     * top.
     */
    private int curLineWidth = 0;
    private int curHeight = 0;

    public final void scrollDown() {
        // In reveal modes, a scroll since the last paint restarts the bottom line's reveal at zero
        // width.
        switch (this.mode) {
            case (byte) 1:
            case (byte) 2:
                if (!isAtEnd()) {
                    this.firstLine++;
                    this.dirty = true;
                }
                if (this.dirty) {
                    if (this.curHeight < 0) {
                        this.curHeight = 0;
                    }
                    this.curLineWidth = 0;
                    return;
                }
                return;
            default:
                if (!isAtEnd()) {
                    this.firstLine++;
                    this.dirty = true;
                    return;
                }
                return;
        }
    }

    public final void scrollUp() {
        if (canScrollUp()) {
            this.firstLine--;
            this.dirty = true;
        }
    }

    public final boolean canScrollUp() {
        return this.firstLine > 0;
    }

    public final boolean canScrollDown() {
        return !isAtEnd();
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void reset() {
        // Clearing the text makes paint draw nothing until wrapText runs again.
        this.text = null;
        this.lines = null;
        this.mode = (byte) 0;
        this.curLineWidth = 0;
        this.curHeight = 0;
    }

    public final Vector wrapText(String text, Font font, int x, int y, int width, int height, int flags) {
        reset();
        this.text = text;
        this.firstLine = 0;
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        this.lineGap = 0;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.lineCount = 0;
        this.lines = new Vector(5, 2);
        int pos = 0;
        int i = 0;
        // A line ends at a newline, which is dropped, or at the first character that makes its
        // width reach the box width; that character then starts the next line. The last character
        // flushes the remainder, so a trailing newline adds an empty last line.
        while (i < this.text.length()) {
            char charAt = this.text.charAt(i);
            if (((charAt == '\n' ? 1 : 0) | (font.stringWidth(this.text.substring(pos, i + 1)) >= this.width ? 1 : 0)) != 0) {
                this.lines.addElement(this.text.substring(pos, i));
                pos = charAt == '\n' ? i + 1 : i;
                this.lineCount++;
            }
            if (i == this.text.length() - 1) {
                this.lines.addElement(this.text.substring(pos, i + 1));
                this.lineCount++;
            }
            i++;
        }
        this.lineCount--;
        this.maxVisible = (this.lineCount - (height / (this.lineHeight + this.lineGap))) + 1;
        if (this.maxVisible < 0) {
            this.maxVisible = 0;
        }
        return this.lines;
    }

    public final void paint(Graphics g) {
        if (this.text != null) {
            int step;
            int x = g.getClipX();
            int y = g.getClipY();
            int width = g.getClipWidth();
            int height = g.getClipHeight();
            int line;
            switch (this.mode) {
                case (byte) 1:
                case (byte) 2:
                    line = this.firstLine;
                    // A fully revealed text is drawn normally. Otherwise the lines above curHeight
                    // are redrawn in full before the current line.
                    if (this.curLineWidth == this.width && this.curHeight == this.height) {
                        this.drawAll(g);
                    } else if (!(this.curHeight == this.height || this.curHeight == 0)) {
                        g.setClip(this.left, this.top, this.width, this.curHeight);
                        g.setColor(this.color);
                        g.setFont(this.font);
                        line = this.firstLine;
                        while (line < this.lines.size() && (line - this.firstLine) * (this.lineHeight + this.lineGap) < this.curHeight) {
                            this.drawLine(g, (String) this.lines.elementAt(line), line);
                            line++;
                        }
                    }
                    // Mode 1 widens the reveal by one full-width character per paint. Mode 2 uses
                    // the whole width, so it shows one new line per paint.
                    step = this.mode == 1 ? this.font.stringWidth("九") : this.width;
                    if (this.curLineWidth != this.width && line < this.lines.size()) {
                        int remaining = this.height - this.curHeight;
                        // The current line is clipped to the revealed width and to at least one
                        // line height.
                        g.setClip(this.left, this.top + this.curHeight, this.curLineWidth, remaining < this.lineHeight ? this.lineHeight : remaining);
                        g.setColor(this.color);
                        g.setFont(this.font);
                        String lineText = (String) this.lines.elementAt(line);
                        switch (this.align) {
                            case 1:
                                // These anchors follow MIDP Graphics: 24 is RIGHT|TOP, 17 is
                                // HCENTER|TOP, and 0 is treated as TOP|LEFT.
                                g.drawString(lineText, this.left + this.width, this.top + this.curHeight, 24);
                                break;
                            case 2:
                                g.drawString(lineText, this.left + (this.width >> 1), this.top + this.curHeight, 17);
                                break;
                            default:
                                g.drawString(lineText, this.left, this.top + this.curHeight, 0);
                                break;
                        }
                        this.curLineWidth += step;
                        if (this.curLineWidth >= this.width) {
                            // After the last line, the reveal is marked complete. Otherwise the
                            // next line starts only if it fits fully. With height 60 and line
                            // height 12, curHeight 36 moves to 48 because 36 + 24 <= 60, but at 48
                            // autoAdvance scrolls instead.
                            if (line + 1 == this.lines.size()) {
                                this.curLineWidth = this.width;
                                this.curHeight = this.height;
                            } else if (this.curHeight + ((this.lineHeight + this.lineGap) << 1) <= this.height) {
                                this.curHeight += this.lineHeight + this.lineGap;
                                this.curLineWidth = 0;
                            } else if (this.autoAdvance) {
                                this.scrollDown();
                            }
                        }
                    }
                    break;
                default:
                    drawAll(g);
                    break;
            }
            g.setClip(x, y, width, height);
            this.dirty = false;
        }
    }

    private void drawAll(Graphics g) {
        g.setClip(this.left, this.top, this.width, this.height);
        g.setColor(this.color);
        g.setFont(this.font);
        for (int i = this.firstLine; i < this.lines.size(); i++) {
            drawLine(g, (String) this.lines.elementAt(i), i);
        }
    }

    /**
     * Moves the box without rewrapping, so line widths stay as they were wrapped.
     */
    public final void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
    }

    private void drawLine(Graphics g, String text, int lineNumber) {
        switch (this.align) {
            case 1:
                g.drawString(text, this.left + this.width, this.top + ((lineNumber - this.firstLine) * (this.lineHeight + this.lineGap)), 24);
                return;
            case 2:
                g.drawString(text, this.left + (this.width >> 1), this.top + ((lineNumber - this.firstLine) * (this.lineHeight + this.lineGap)), 17);
                return;
            default:
                g.drawString(text, this.left, this.top + ((lineNumber - this.firstLine) * (this.lineHeight + this.lineGap)), 0);
                return;
        }
    }

    /**
     * Must follow wrapText, which resets the mode to 0. The reveal starts at the top of the box
     * with nothing shown.
     */
    public final void startReveal(byte direction) {
        this.mode = (byte) 2;
        this.curLineWidth = 0;
        this.curHeight = 0;
    }

    /**
     * Scrolling stops at whichever limit comes first: the last line index or maxVisible.
     */
    private boolean isAtEnd() {
        return this.firstLine >= this.lineCount || this.firstLine >= this.maxVisible;
    }

    public final void setAlignCenter(int param) {
        this.align = 2;
    }

    public final void setAutoAdvance(boolean enabled) {
        this.autoAdvance = enabled;
    }
}
