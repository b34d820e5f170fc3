/*
 * Draws text with a bitmap font image cut into 7 by 7 sprite frames. Each character is mapped
 * through charFrames to a glyph frame, and charAdvance gives that glyph's horizontal step. The
 * measuring and drawing methods use the same step, so a measured width matches the drawn text. A
 * set number picks a block of 50 frames: set n uses frames 50n to 50n+49. fitText fills a
 * zero-terminated char buffer that measureChars and drawChars then read up to the 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFont {
   private Sprite sprite;
   private final static int cellWidth = 7;
   private final static int cellHeight = 7;
   private static final int framesPerSet = 50;
   // ASCII 32..127 to glyph frame; unsupported characters use frame 0
   private final static int[] charFrames = {
      0x00,0x1D,0x00,0x2F,0x24,0x00,0x00,0x00, // 32-39
      0x00,0x00,0x22,0x21,0x1C,0x20,0x1B,0x31, // 40-47
      0x25,0x26,0x27,0x28,0x29,0x2A,0x2B,0x2C, // 48-55
      0x2D,0x2E,0x23,0x00,0x00,0x00,0x00,0x30, // 56-63
      0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07, // 64-71
      0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,0x0F, // 72-79
      0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17, // 80-87
      0x18,0x19,0x1A,0x00,0x00,0x00,0x00,0x1E, // 88-95
      0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07, // 96-103
      0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,0x0F, // 104-111
      0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17, // 112-119
      0x18,0x19,0x1A,0x00,0x00,0x00,0x1F,0x00, // 120-127
   };
   /**
    * Indexed by glyph frame, not by character, so charFrames must be applied first.
    */
   private final static int[] charAdvance = { // per glyph frame 0-49
      3,5,5,4,5,4,4,5,5,2,
      5,5,4,6,5,5,5,5,5,5,
      4,5,4,6,5,4,4,2,3,2,
      3,6,3,4,4,2,4,6,6,6,
      6,6,6,6,6,6,6,6,6,3,
   };

   public SpriteFont(Image img) {
      sprite = new Sprite(img, cellWidth, cellHeight);
   }

   public int measure(String s) {
      // The width starts at 1 and adds each glyph's advance, e.g. glyph advances 5 and 4 give
      // 1+5+4 = 10.
      int width = 1;
      for (int i = 0; i < s.length(); ++i)
	 width += charAdvance[charFrames[s.charAt(i) - 32]];
      return width;
   }

   public int measureChars(char[] chars) {
      int width = 1;
      // Stops at the first 0, so the buffer must contain a terminator.
      for (int i = 0; chars[i] != 0; ++i)
	 width += charAdvance[charFrames[chars[i] - 32]];
      return width;
   }

   public void drawString(String s, int x, int y,
			  Graphics g, int set) {
      int len = s.length();
      // d offsets frames into the chosen set, e.g. set 1 adds 50 to each glyph frame.
      for (int i = 0, u = x, d = framesPerSet * set; i < len; ++i) {
	 sprite.setPosition(u, y);
	 int fr = charFrames[s.charAt(i) - 32];
	 sprite.setFrame(fr + d);
	 sprite.paint(g);
	 // The pen moves by the glyph's own advance, not the 7-pixel cell, so narrow glyphs sit closer
	 // together.
	 u += charAdvance[fr];
      }
   }

   public void drawChars(char[] chars, int x, int y,
			  Graphics g, int set) {
      for (int i = 0, u = x, d = framesPerSet * set; chars[i] != 0; ++i) {
	 sprite.setPosition(u, y);
	 int fr = charFrames[chars[i] - 32];
	 sprite.setFrame(fr + d);
	 sprite.paint(g);
	 u += charAdvance[fr];
      }
   }

   public void drawChar(char c, int x, int y, Graphics g) {
      sprite.setPosition(x, y);
      // Uses no set offset, so it always draws from set 0.
      sprite.setFrame(charFrames[c - 32]);
      sprite.paint(g);
   }

   /**
    * chars must hold at least len+1 entries, because the terminator goes after the last copied
    * character.
    */
   public void fitText(String s, char[] chars, int maxWidth) {
      int len = s.length();
      int width = 0;
      int cutoff = -1;
      // Copy s into a zero-terminated buffer, cutting it with '~' if too wide
      int i;
      for (i = 0; i < len; ++i) {
	 chars[i] = s.charAt(i);
	 width += charAdvance[charFrames[chars[i] - 32]];
	 // cutoff is the first index where the running width passes maxWidth-6, keeping room for the
	 // '~'; e.g. maxWidth 30 and eight glyphs of advance 5 pass 24 at index 4.
	 if (cutoff < 0 && width > maxWidth - 6)
	    cutoff = i;
      }
      // Continuing that example, the total of 40 exceeds 30, so index 4 becomes '~' and the
      // terminator lands at 5; a string that fits is kept whole and cutoff is unused.
      if (width > maxWidth) {
	 chars[cutoff] = '\u007E';
	 i = cutoff + 1;
      }
      chars[i] = 0;
   }
}
