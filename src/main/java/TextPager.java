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
   private int maxVisible = 0;
   private boolean dirty = false;
   private Font font;
   private int color;
   private int align = 0;
   private byte mode = 0;
   private String text;
    private boolean autoAdvance = false;
    private int curLineWidth = 0;
    private int curHeight = 0;

    public final void scrollDown() {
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
            Graphics gfx;
            TextPager textPager;
            int line;
            switch (this.mode) {
                case (byte) 1:
                    gfx = g;
                    textPager = this;
                    line = this.firstLine;
                    if (textPager.curLineWidth == textPager.width && textPager.curHeight == textPager.height) {
                        textPager.drawAll(gfx);
                    } else if (!(textPager.curHeight == textPager.height || textPager.curHeight == 0)) {
                        gfx.setClip(textPager.left, textPager.top, textPager.width, textPager.curHeight);
                        gfx.setColor(textPager.color);
                        gfx.setFont(textPager.font);
                        line = textPager.firstLine;
                        while (line < textPager.lines.size() && (line - textPager.firstLine) * (textPager.lineHeight + textPager.lineGap) < textPager.curHeight) {
                            textPager.drawLine(gfx, (String) textPager.lines.elementAt(line), line);
                            line++;
                        }
                    }
                    step = textPager.mode == 1 ? textPager.font.stringWidth("九") : textPager.width;
                    if (textPager.curLineWidth != textPager.width && line < textPager.lines.size()) {
                        int remaining = textPager.height - textPager.curHeight;
                        gfx.setClip(textPager.left, textPager.top + textPager.curHeight, textPager.curLineWidth, remaining < textPager.lineHeight ? textPager.lineHeight : remaining);
                        gfx.setColor(textPager.color);
                        gfx.setFont(textPager.font);
                        String lineText = (String) textPager.lines.elementAt(line);
                        switch (textPager.align) {
                            case 1:
                                gfx.drawString(lineText, textPager.left + textPager.width, textPager.top + textPager.curHeight, 24);
                                break;
                            case 2:
                                gfx.drawString(lineText, textPager.left + (textPager.width >> 1), textPager.top + textPager.curHeight, 17);
                                break;
                            default:
                                gfx.drawString(lineText, textPager.left, textPager.top + textPager.curHeight, 0);
                                break;
                        }
                        textPager.curLineWidth += step;
                        if (textPager.curLineWidth >= textPager.width) {
                            if (line + 1 == textPager.lines.size()) {
                                textPager.curLineWidth = textPager.width;
                                textPager.curHeight = textPager.height;
                            } else if (textPager.curHeight + ((textPager.lineHeight + textPager.lineGap) << 1) <= textPager.height) {
                                textPager.curHeight += textPager.lineHeight + textPager.lineGap;
                                textPager.curLineWidth = 0;
                            } else if (textPager.autoAdvance) {
                                textPager.scrollDown();
                            }
                        }
                    }
                    break;
                case (byte) 2:
                    gfx = g;
                    textPager = this;
                    line = this.firstLine;
                    if (textPager.curLineWidth == textPager.width && textPager.curHeight == textPager.height) {
                        textPager.drawAll(gfx);
                    } else if (!(textPager.curHeight == textPager.height || textPager.curHeight == 0)) {
                        gfx.setClip(textPager.left, textPager.top, textPager.width, textPager.curHeight);
                        gfx.setColor(textPager.color);
                        gfx.setFont(textPager.font);
                        line = textPager.firstLine;
                        while (line < textPager.lines.size() && (line - textPager.firstLine) * (textPager.lineHeight + textPager.lineGap) < textPager.curHeight) {
                            textPager.drawLine(gfx, (String) textPager.lines.elementAt(line), line);
                            line++;
                        }
                    }
                    step = textPager.mode == 1 ? textPager.font.stringWidth("九") : textPager.width;
                    if (textPager.curLineWidth != textPager.width && line < textPager.lines.size()) {
                        int remaining = textPager.height - textPager.curHeight;
                        gfx.setClip(textPager.left, textPager.top + textPager.curHeight, textPager.curLineWidth, remaining < textPager.lineHeight ? textPager.lineHeight : remaining);
                        gfx.setColor(textPager.color);
                        gfx.setFont(textPager.font);
                        String lineText = (String) textPager.lines.elementAt(line);
                        switch (textPager.align) {
                            case 1:
                                gfx.drawString(lineText, textPager.left + textPager.width, textPager.top + textPager.curHeight, 24);
                                break;
                            case 2:
                                gfx.drawString(lineText, textPager.left + (textPager.width >> 1), textPager.top + textPager.curHeight, 17);
                                break;
                            default:
                                gfx.drawString(lineText, textPager.left, textPager.top + textPager.curHeight, 0);
                                break;
                        }
                        textPager.curLineWidth += step;
                        if (textPager.curLineWidth >= textPager.width) {
                            if (line + 1 == textPager.lines.size()) {
                                textPager.curLineWidth = textPager.width;
                                textPager.curHeight = textPager.height;
                            } else if (textPager.curHeight + ((textPager.lineHeight + textPager.lineGap) << 1) <= textPager.height) {
                                textPager.curHeight += textPager.lineHeight + textPager.lineGap;
                                textPager.curLineWidth = 0;
                            } else if (textPager.autoAdvance) {
                                textPager.scrollDown();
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

    public final void startReveal(byte direction) {
        this.mode = (byte) 2;
        this.curLineWidth = 0;
        this.curHeight = 0;
    }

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
