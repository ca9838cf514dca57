package engine.midlet.nokia7650;

import java.io.IOException;
import java.io.InputStream;

/*
 * Binary format
 * *************
 * A word is a series of bytes followed by a zero byte.
 * An integer is stored as 4 bytes - LSB first - ie. the 1'st byte is the LSB
 * and the 4'th is the MSB
 *
 * Text format
 * ***********
 * Entrys are separated by spaces, end of lines are CR, LF and end equiv a non digit.
 */

public class TokenReader {
   // Parsing constants
   private int spaceChar = 32;		//0x20
   private int tabChar = 9;
   private int carriageReturn = 13;
   private int lineFeed = 10;

   private int digitMin = 48;			// 0
   private int digitMax = 57;			// 9
   private int minusChar = 45;		// -

   private int position;					// Index into char array.
   private int length = 0;				// Length of data.
   private StringBuffer content;	// Input string.
   private String resourceName;	// Filespec.
   private int mode;							// 1 -> text, 0 -> binary files.
   private boolean failed;			// True if create failed
   private BaseCanvas loader;

   /*
    * Filespec is relative to the root of the jar.
    */
   public TokenReader(BaseCanvas b, String filespec, int mode)
   {
      loader = b;
      position = 0;
      failed = false;
      resourceName = filespec;
      this.mode = mode;
      // Try and get file from cache.
      content = loader.findFile(resourceName);
      // A cached buffer is shared with every reader of the same file. This class only reads it,
      // and each reader keeps its own position.
      if (content != null)
      {
         length = content.length();
      }
      else
      {
         try {
            // Read in file.
            InputStream resStr = getClass().getResourceAsStream("/" + resourceName);
            int cChar;

            content = new StringBuffer();
            if (resStr == null)
            {
               throw new IOException();
            }
            cChar = resStr.read();
            while (cChar != -1)
            {
               // One char per input byte, with no charset decoding, so every char holds 0-255 and
               // text and binary files share one buffer.
               content.append((char) cChar);
               cChar = resStr.read();
            }
            length = content.length();
            resStr.close();
            // File loaded into buffer : now save in cache.
            loader.addFile(content, resourceName);
         } catch (IOException ioErr) {
            // After a failure, content is an empty buffer that is not cached and length is 0. Any
            // later charAt-based read then throws.
            failed = true;
            loader.showError("file: " + resourceName);
         }
      }
   }

   /*
    * Get current position
    */
   public int getPosition()
   {
      return position;
   }

   /*
    * Set the current position
    */
   public void setPosition(int newPosition)
   {
      position = newPosition;
   }

   /*
    * Return the length of the string that was read in
    */
   public int getLength()
   {
      return length;
   }

   /*
    * Read 'len' bytes
    */
   public void readBytes(byte[] data, int len)
   {
      int nLen = 0;

      while (len-- > 0)
      {
         // Running out of data ends the copy early, leaving the rest of data unchanged. data must
         // hold at least len entries.
         if (position >= length)
         {
            return;
         }
         else
         {
            data[nLen++] = (byte) (content.charAt(position++) & 0xFF);
         }
      }
   }

   /*
    * Return the int at current position. In binary mode the position moves past it.
    */
   public int readInt()
   {
      byte curByte;
      boolean endNotReached = true;

      // Text or binary ?
      if (mode == 1)
      {
         // Text.
         int endPos = position;

         while (endNotReached)
         {
            // Digits and '-' are collected without moving position. A '-' inside the run, as in
            // "1-2", reaches parseInt, which throws NumberFormatException.
            curByte = (byte) (content.charAt(endPos) & 0xFF);
            if ((curByte >= digitMin && curByte <= digitMax) || (curByte == minusChar))
            {
               endPos++;
               if (endPos >= length)
               {
                  // A number that runs to the very end of the data is not parsed and yields 0.
                  return 0;
               }
            }
            else
            {
               endNotReached = false;
            }
         }
         // Copy out bytes from curPonter -> end -1.
         if (endPos - position > 0)
         {
            char buf[] = new char[endPos - position];

            content.getChars(position, endPos, buf, 0);
            // Convert to an integer.
            return Integer.parseInt(new String(buf));
         }
         else
         {
            // No digit at position also yields 0, which cannot be told apart from a stored 0.
            return 0;
         }
      }
      else
      {
         // Binary.
         int val;

         /*
          * Each byte is masked with 0xFF so that it is not sign extended.
          */
       // Construct the int
          val = (((byte) content.charAt(position++) & 0xFF) |
  	           (((byte) content.charAt(position++) & 0xFF) << 8) |
  	           (((byte) content.charAt(position++) & 0xFF) << 16) |
  	           (((byte) content.charAt(position++) & 0xFF) << 24));

          return val;
      }
   }

   /*
    * Skip to end of line
    */
   public boolean skipToNextLine()
   {
      byte curByte;
      boolean endNotReached = true;

      if (mode == 0)
      {
         return false;
      }
      // Find the LF
      while (endNotReached)
      {
         // Returns false in three cases: binary mode, no LF before the end (position left at
         // length), or the LF being the last char.
         curByte = (byte) (content.charAt(position) & 0xFF);
         if (curByte != lineFeed)
         {
            position++;
            if (position >= length)
            {
               return false;
            }
         }
         else
         {
            endNotReached = false;
         }
      }
		position++; // Move past the LF.
      // Returns false if the LF was the last char.
      if (position >= length)
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /*
    * Skip to next char that is not a space or a return
    */
   public boolean skipWhitespace()
   {
      boolean endNotReached = true;

      if (mode == 0)
      {
         return false;
      }
      // Find end of white space
      while (endNotReached)
      {
         // Returns false when only whitespace remains, with position at length.
         byte curByte = (byte) (content.charAt(position) & 0xFF);

         if (curByte == spaceChar || curByte == tabChar || curByte == carriageReturn || curByte == lineFeed)
         {
            position++;
            if (position >= length)
            {
               return false;
            }
         }
         else
         {
            endNotReached = false;
         }
      }
      // Could have reached end of line or start of a word. Either way return true.
      return true;
   }

   /*
    * Check that the passed in string matches the one at current position.
    * Always returns false in binary mode.
    */
   public boolean matches(String str)
   {
      int len = str.length();

      if (mode == 0)
      {
         return false;
      }
      for (int i = 0; i < len; i++)
      {
         // position does not move. position + str.length() must not exceed length, or charAt
         // throws.
         if (str.charAt(i) != content.charAt(position + i))
         {
            return false;
         }
      }
      return true;
   }

   /*
    * Read the word at position into a string token
    */
   public String readToken()
   {
      boolean endNotReached = true;

      if (mode == 0)
      {
         int endPos = position;

         while (endNotReached)
         {
            // A zero byte ends the word, and position moves past it. Without one, ":end" is
            // returned and the partial word is dropped.
            if (((byte) content.charAt(endPos) & 0xFF) == 0)
            {
               char buf[] = new char[endPos - position];
               // end reached.
               content.getChars(position, endPos, buf, 0);
               String retStr = new String(buf);
               position = endPos + 1;
               return retStr;
            }
            else
            {
               endPos++;
               // No end found. Return last.
               if (endPos >= length)
               {
                  position = endPos;
                  return ":end";
               }
            }
         }
         return ":end";
      }
      else
      {
         // Text
         int endPos = position;

         // Find end of word
         while (endNotReached)
         {
            byte curByte = (byte) (content.charAt(endPos) & 0xFF);

            // The token runs to the next CR or LF, so it may contain spaces. position is not
            // moved, and a last line without a line end gives ":end".
            if (curByte != carriageReturn && curByte != lineFeed)
            {
					endPos++;
					if (endPos >= length)
					{
						return ":end";
					}
            }
            else
            {
               endNotReached = false;
            }
         }
         // Found end of word.
         char buf[] = new char[endPos - position];

         content.getChars(position, endPos, buf, 0);
         return new String(buf);
      }
   }
}
