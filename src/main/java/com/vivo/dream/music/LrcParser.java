/*
 * Turns LRC lyric text into a time-sorted list of LyricLine entries, each holding a millisecond
 * time and its text. loadLyricFile reads a whole file, picks a charset from its bytes, decodes it
 * and passes the string to parseLyrics, which can also be called directly. Parsing first rewrites
 * the ti, ar, al and by header tags as lines at time zero and reads the offset tag. It then splits
 * the text into lines and uses parseTags to find each time tag, pairing each tag that has
 * non-empty text with that text. Results stay in the lines field for getLyricLines, and per-call
 * state also lives in fields, so calls on one instance must not overlap.
 */
package com.vivo.dream.music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class LrcParser {

  /**
   * Scratch positions of the '[', ':', '.' and ']' of the tag parseTags is examining; -1 means not
   * found, and resetTagIndices restores all four before each character is tried.
   */
  private int tagStart = -1;
  private int colonIndex = -1;
  private int dotIndex = -1;
  private int endIndex = -1;

  /**
   * Tags of the line being parsed; parseTags replaces this vector on every call and parseLyrics
   * reads it back.
   */
  private Vector<TimeTag> tags;
  private TimeTag currentTag;

  /**
   * Created on the first parse and cleared, not replaced, on later ones, so a list already
   * returned by getLyricLines is emptied and refilled by the next parse.
   */
  private List<LyricLine> lines;
  private LyricLine currentLine;

  /**
   * Receives onStart when parsing begins and onError(2) when loading fails; when null, no
   * callbacks are made.
   */
  private LrcListener listener;

  /**
   * Set by loadLyricFile and defaulted to UTF-8 by parseLyrics when still null; it is kept between
   * calls, so a direct parseLyrics call reuses the last file's value.
   */
  private String charset;

  /**
   * Time is in milliseconds with the offset already subtracted; text is trimmed, with each '^'
   * turned into a line break.
   */
  public class LyricLine {
    public int time = 0;
    public String text = null;

    public String getText() {
      return text;
    }

    public int getTime() {
      return time;
    }

    public void setText(String text) {
      this.text = text;
    }

    public void setTime(int time) {
      this.time = time;
    }
  }

  /**
   * Positions within one line: start is the '[', colonIndex the ':', dotIndex the '.' (-1 when the
   * tag has no fraction) and endIndex the ']'.
   */
  public class TimeTag {

    private int start = -1;
    private int colonIndex = -1;
    private int dotIndex = -1;
    private int endIndex = -1;

    TimeTag() {}

    public int getStart() {
      return start;
    }

    public int getColonIndex() {
      return colonIndex;
    }

    public int getEndIndex() {
      return endIndex;
    }

    public int getDotIndex() {
      return dotIndex;
    }

    public void setStart(int index) {
      start = index;
    }

    public void setColonIndex(int index) {
      colonIndex = index;
    }

    public void setEndIndex(int index) {
      endIndex = index;
    }

    public void setDotIndex(int index) {
      dotIndex = index;
    }
  }

  /**
   * The pattern uses '*', so the empty string matches as well as runs of ASCII digits.
   */
  private boolean isNumeric(String str) {
    Pattern pattern = Pattern.compile("[0-9]*");
    return pattern.matcher(str).matches();
  }

  private void resetTagIndices() {
    tagStart = -1;
    colonIndex = -1;
    dotIndex = -1;
    endIndex = -1;
  }

  /**
   * Accepts one or two minute digits and a colon, then either one or two second digits and ']', or
   * one or two second digits, a dot, zero to three fraction digits and ']'. For "[01:23.45]" the
   * colon is at 3, the dot at 6 and ']' at 9, giving tag (0, 3, 6, 9). Tags come back in line
   * order. The loop stops four characters early so the lookups at tagStart+2 and tagStart+3 stay
   * inside the line.
   */
  private Vector<TimeTag> parseTags(String line) {
    tags = new Vector<TimeTag>();
    int len = line.length();
    for (int i = 0; i < len - 4; i++) {
      resetTagIndices();
      if (line.charAt(i) == '[') {
        tagStart = i;
        // A single minute digit puts ':' at +2; a non-digit before it makes the scan jump past
        // that colon.
        if (line.charAt(tagStart + 2) == ':') {
          if (Character.isDigit(line.charAt(tagStart + 1))) {
            colonIndex = tagStart + 2;
          } else {
            i = tagStart + 2;
            continue;
          }
        } else if (line.charAt(tagStart + 3) == ':'
            && Character.isDigit(line.charAt(tagStart + 1))
            && Character.isDigit(line.charAt(tagStart + 2))) {
          colonIndex = tagStart + 3;
        } else {
          continue;
        }
        if (colonIndex != -1) {
          // The dot sits one or two digits after the colon; if neither shape fits, dotIndex stays
          // -1 and the tag is tried below as one without a fraction.
          if (colonIndex + 2 < len && line.charAt(colonIndex + 2) == '.') {
            if (Character.isDigit(line.charAt(colonIndex + 1))) {
              dotIndex = colonIndex + 2;
            } else {
              i = colonIndex + 2;
              continue;
            }
          } else if (colonIndex + 3 < len && line.charAt(colonIndex + 3) == '.') {
            if (Character.isDigit(line.charAt(colonIndex + 1))
                && Character.isDigit(line.charAt(colonIndex + 2))) {
              dotIndex = colonIndex + 3;
            } else {
              i = colonIndex + 3;
              continue;
            }
          }
        }
        if (dotIndex != -1) {
          // The position of ']' decides how many fraction digits there are. The checks run from
          // zero digits upward, so the first closing bracket found wins.
          if (dotIndex + 1 < len && line.charAt(dotIndex + 1) == ']') {
            endIndex = dotIndex + 1;
            currentTag = new TimeTag();
            currentTag.setStart(tagStart);
            currentTag.setColonIndex(colonIndex);
            currentTag.setDotIndex(dotIndex);
            currentTag.setEndIndex(endIndex);
            tags.add(currentTag);
          } else if (dotIndex + 2 < len && line.charAt(dotIndex + 2) == ']') {
            if (Character.isDigit(line.charAt(dotIndex + 1))) {
              endIndex = dotIndex + 2;
              currentTag = new TimeTag();
              currentTag.setStart(tagStart);
              currentTag.setColonIndex(colonIndex);
              currentTag.setDotIndex(dotIndex);
              currentTag.setEndIndex(endIndex);
              tags.add(currentTag);
            } else {
              i = dotIndex + 2;
            }
          } else if (dotIndex + 3 < len && line.charAt(dotIndex + 3) == ']') {
            if (Character.isDigit(line.charAt(dotIndex + 1))
                && Character.isDigit(line.charAt(dotIndex + 2))) {
              endIndex = dotIndex + 3;
              currentTag = new TimeTag();
              currentTag.setStart(tagStart);
              currentTag.setColonIndex(colonIndex);
              currentTag.setDotIndex(dotIndex);
              currentTag.setEndIndex(endIndex);
              tags.add(currentTag);
            } else {
              i = dotIndex + 3;
            }
          } else if (dotIndex + 4 < len && line.charAt(dotIndex + 4) == ']') {
            if (Character.isDigit(line.charAt(dotIndex + 1))
                && Character.isDigit(line.charAt(dotIndex + 2))
                && Character.isDigit(line.charAt(dotIndex + 3))) {
              endIndex = dotIndex + 4;
              currentTag = new TimeTag();
              currentTag.setStart(tagStart);
              currentTag.setColonIndex(colonIndex);
              currentTag.setDotIndex(dotIndex);
              currentTag.setEndIndex(endIndex);
              tags.add(currentTag);
            } else {
              i = dotIndex + 4;
            }
          }
        } else {
          // Without a fraction the tag must close one or two digits after the colon; otherwise
          // nothing is added for this '['.
          if (colonIndex + 2 < len && line.charAt(colonIndex + 2) == ']') {
            if (Character.isDigit(line.charAt(colonIndex + 1))) {
              endIndex = colonIndex + 2;
              currentTag = new TimeTag();
              currentTag.setStart(tagStart);
              currentTag.setColonIndex(colonIndex);
              currentTag.setEndIndex(endIndex);
              tags.add(currentTag);
            } else {
              i = colonIndex + 2;
            }
          } else if (colonIndex + 3 < len && line.charAt(colonIndex + 3) == ']') {
            if (Character.isDigit(line.charAt(colonIndex + 1))
                && Character.isDigit(line.charAt(colonIndex + 2))) {
              endIndex = colonIndex + 3;
              currentTag = new TimeTag();
              currentTag.setStart(tagStart);
              currentTag.setColonIndex(colonIndex);
              currentTag.setEndIndex(endIndex);
              tags.add(currentTag);
            } else {
              i = colonIndex + 3;
            }
          }
        }
      }
    }
    return tags;
  }

  /**
   * Sizes one buffer by available(), fills it, decodes it with the detected charset and parses it.
   * Any exception, including one thrown inside parseLyrics, is logged and reported as onError(2);
   * the finally block closes the stream whenever it was opened.
   */
  public void loadLyricFile(String strFilePath) {
    DreamMusicLog.logDebug("Music_LyricPlayManager", "getLyricLineList path: " + strFilePath);
    InputStream is = null;
    try {
      is = new FileInputStream(strFilePath);
      byte[] bufferBytes = new byte[is.available()];
      is.read(bufferBytes);
      charset = detectCharset(bufferBytes);
      String str = new String(bufferBytes, charset);
      DreamMusicLog.logDebug("Music_LyricPlayManager", "str==========" + str);
      parseLyrics(str);
    } catch (Exception e) {
      DreamMusicLog.logDebug("Music_LyricPlayManager",
          "Exception....... " + e.getMessage() + "---" + e.getCause());
      e.printStackTrace();
      if (listener != null) {
        listener.onError(2);
      }
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Header tags are rewritten first so that parseTags, which only recognises time tags, picks them
   * up as lines at time zero. Each remaining tag with text becomes one LyricLine, and the list is
   * sorted by time at the end.
   */
  public void parseLyrics(String str) {
    if (charset == null) {
      charset = "UTF-8";
    }
    if (listener != null) {
      listener.onStart();
    }
    if (lines == null) {
      lines = new Vector<LyricLine>();
    } else {
      lines.clear();
    }
    // Each header scan below rewrites only the first matching tag. A scan stops at a ']' preceded
    // by a digit 1 to 9, so headers after the first such time tag are ignored. An inserted
    // "[00:00.00]" ends in '0' and does not stop later scans.
    int headerStart = 0;
    String subString;
    int length = str.length();
    // "[ti:Title]" becomes "[00:00.00]Title": i is at 't', so the kept text starts at i + 3, just
    // after "ti:". String.replace swaps every copy of that exact tag.
    for (int i = 1; i < length; i++) {
      if (str.charAt(i) == 't' && str.charAt(i - 1) == '[') {
        headerStart = i - 1;
        for (int j = i; j < length; j++) {
          if (str.charAt(j) == ']') {
            subString = str.substring(headerStart, j + 1);
            String replaceString = "[00:00.00]" + str.substring(i + 3, j);
            str = str.replace(subString, replaceString);
            break;
          }
        }
        break;
      }
      // 当遍历到时间数值，不再继续搜索
      if (str.charAt(i) == ']' && Character.isDigit(str.charAt(i - 1))
          && str.charAt(i - 1) != '0') {
        break;
      }
    }
    length = str.length();
    // Same rewrite for "[ar:...]"; i is at 'r', so text starts at i + 2, after "ar:".
    for (int i = 1; i < length; i++) {
      if (str.charAt(i) == 'r' && str.charAt(i - 1) == 'a' && i > 1 && str.charAt(i - 2) == '[') {
        headerStart = i - 2;
        for (int j = i; j < length; j++) {
          if (str.charAt(j) == ']') {
            subString = str.substring(headerStart, j + 1);
            String replaceString = "[00:00.00]" + str.substring(i + 2, j);

            str = str.replace(subString, replaceString);
            break;
          }
        }
        break;
      }
      // 当遍历到时间数值，不再继续搜索
      if (str.charAt(i) == ']' && Character.isDigit(str.charAt(i - 1))
          && str.charAt(i - 1) != '0') {
        break;
      }
    }

    length = str.length();
    // Same rewrite for "[al:...]", again keeping text from just after "al:".
    for (int i = 1; i < length; i++) {
      if (str.charAt(i) == 'l' && str.charAt(i - 1) == 'a' && i > 1 && str.charAt(i - 2) == '[') {
        headerStart = i - 2;
        for (int j = i; j < length; j++) {
          if (str.charAt(j) == ']') {
            subString = str.substring(headerStart, j + 1);
            String replaceString = "[00:00.00]" + str.substring(i + 2, j);
            str = str.replace(subString, replaceString);
            break;
          }
        }
        break;
      }
      if (str.charAt(i) == ']' && Character.isDigit(str.charAt(i - 1))
          && str.charAt(i - 1) != '0') {
        break;
      }
    }
    length = str.length();
    // Any tag opening with "[b" is rewritten, keeping text from i + 3, which for "[by:Name]" is
    // "Name"; tags of four characters or fewer, such as "[by]", are left unchanged.
    for (int i = 1; i < length; i++) {
      if (str.charAt(i) == 'b') {
        if (str.charAt(i - 1) == '[') {
          headerStart = i - 1;
          for (int j = i; j < length; j++) {
            if (str.charAt(j) == ']') {
              subString = str.substring(headerStart, j + 1);
              int ln = subString.length();
              if (subString != null && ln > 4) {
                String replaceString = "[00:00.00]" + str.substring(i + 3, j);
                str = str.replace(subString, replaceString);
              }
              break;
            }
          }
          break;
        }
      }
      if (str.charAt(i) == ']' && Character.isDigit(str.charAt(i - 1))
          && str.charAt(i - 1) != '0') {
        break;
      }
    }

    // A positive offset shows every line that many milliseconds sooner.
    int offset = 0;
    length = str.length();
    // i is at 'o', so i + 7 skips "offset:". A blank value leaves 0, and a non-numeric one throws
    // NumberFormatException, which loadLyricFile reports as onError(2). With "[offset:500]", a
    // "[00:10.00]" line gets time 9500.
    for (int i = 1; i < length; i++) {
      if (str.charAt(i) == 'o' && str.charAt(i - 1) == '[') {
        for (int j = i; j < length; j++) {
          if (str.charAt(j) == ']') {
            String offsetString = str.substring(i + 7, j);
            if (offsetString.trim().length() > 0) {
              offset = Integer.parseInt(offsetString);
            }
            break;
          }
        }
        break;
      }
      if (str.charAt(i) == ']' && Character.isDigit(str.charAt(i - 1))
          && str.charAt(i - 1) != '0') {
        break;
      }
    }

    int newlineCount = 0;
    int returnCount = 0;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == '\n') {
        newlineCount++;
      }
    }

    String[] lineStrings;
    // GBK text with fewer than eight '\n' is cut at each '\r', one array slot per '\r'. Other text
    // splits on '\n', leaving any trailing '\r' for the text step below.
    if (charset.compareTo("GBK") == 0 && newlineCount < 8) {
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) == '\r') {
          returnCount++;
        }
      }
      lineStrings = new String[returnCount];
      int rind = 0;
      returnCount = 0;
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) == '\r') {
          lineStrings[returnCount] = str.substring(rind, i);
          returnCount++;
          rind = i + 1;
        }
      }
    } else {
      lineStrings = str.split("\n");
    }

    int size;
    int start;
    String lineString;
    String text;
    int min = 0;
    int sec = 0;
    int mil = 0;
    int timeActually = 0;
    // Tags are handled last to first. When a tag runs straight into the next one, the text just
    // stored for that next tag is therefore the newest entry and can be copied.
    for (int i = 0; i < lineStrings.length; i++) {
      tags = parseTags(lineStrings[i]);
      size = tags.size();
      lineString = lineStrings[i];
      // 格式化[00:00.00]这种格式串
      if (size > 0) {
        for (int j = size - 1; j >= 0; j--) {
          currentTag = tags.get(j);
          // 每添加一行歌词 就创建一个新的对象
          currentLine = new LyricLine();
          // mil starts at zero, so a tag without fraction digits adds no milliseconds.
          mil = 0;
          if (currentTag.getColonIndex() >= 0) {
            start = currentTag.getStart();
            String mintmp = lineString.substring(start + 1, currentTag.getColonIndex());

            if (isNumeric(mintmp)) {
              min = Integer.valueOf(mintmp);
            }
          }
          if (currentTag.getDotIndex() != -1) {
            // Seconds lie between colon and dot. The fraction is padded to three digits and cut,
            // so "45" gives "450" ms and "5" gives "500" ms, reading the digits as tenths,
            // hundredths and thousandths.
            if (currentTag.getDotIndex() != currentTag.getColonIndex() + 1) {
              String sectmp = lineString.substring(currentTag.getColonIndex() + 1,
                  currentTag.getDotIndex());
              if (isNumeric(sectmp)) {
                sec = Integer.valueOf(sectmp);
              }
            }
            if (currentTag.getEndIndex() != currentTag.getDotIndex() + 1) {
              int et = currentTag.getEndIndex();
              int ep = currentTag.getDotIndex();
              String miltmp = lineString.substring(ep + 1, et);
              mil = Integer.valueOf((miltmp + "00").substring(0, 3));
            }
          } else {
            if (currentTag.getEndIndex() != currentTag.getColonIndex() + 1) {
              int et = currentTag.getEndIndex();
              int ep = currentTag.getColonIndex();
              String sectmp = lineString.substring(ep + 1, et);
              sec = Integer.valueOf(sectmp);
            }
          }
          // 算出毫秒
          timeActually = min * 60 * 1000 + sec * 1000 + mil - offset;
          currentLine.setTime(timeActually);

          // The last tag's text runs to the line end, dropping one or two trailing '\r' or '\n'. A
          // tag ending the line gets empty text, which is not stored.
          if (j == size - 1) {
            if (currentTag.getEndIndex() != lineString.length() - 1) {
              char endless = lineString.charAt(lineString.length() - 1);
              if (endless == '\n' || endless == '\r') {
                if (lineString.charAt(lineString.length() - 2) == '\n'
                    || lineString.charAt(lineString.length() - 2) == '\r') {
                  text = lineString.substring(currentTag.getEndIndex() + 1, lineString.length() - 2);
                } else {
                  text = lineString.substring(currentTag.getEndIndex() + 1, lineString.length() - 1);
                }
              } else {
                text = lineString.substring(currentTag.getEndIndex() + 1);
              }
            } else {
              text = "";
            }
          } else {
            // Earlier tags take text up to the next tag's '['. In "[00:01.00][00:05.00]Hello" the
            // first tag's text is empty and the tags touch, so it copies "Hello" from the newest
            // entry, and the lyric appears at 1 s and at 5 s.
            char endless = lineString.charAt(tags.get(j + 1).getStart() - 1);
            if (endless == '\n' || endless == '\r') {
              if (lineString.charAt(tags.get(j + 1).getStart() - 2) == '\n'
                  || lineString.charAt(tags.get(j + 1).getStart() - 2) == '\r') {
                text = lineString.substring(currentTag.getEndIndex() + 1,
                    tags.get(j + 1).getStart() - 2);
              } else {
                text = lineString.substring(currentTag.getEndIndex() + 1,
                    tags.get(j + 1).getStart() - 1);
              }
            } else {
              text = lineString.substring(currentTag.getEndIndex() + 1, tags.get(j + 1).getStart());
            }
            if (text.length() == 0) {
              if (currentTag.getEndIndex() + 1 == tags.get(j + 1).getStart()) {
                if (lines.size() > 0) {
                  text = lines.get(lines.size() - 1).getText();
                }
              }
            }
          }

          // Empty or null text adds no entry, so a bare time tag on its own contributes nothing.
          if (text != null && text.length() > 0) {
            if (text.contains("^")) {
              text = text.replace("^", "\n");
            }
            text = text.trim();
            currentLine.setText(text);
            lines.add(currentLine);
          }
        }
      }
    }
    // Collections.sort is stable, so entries with equal times keep the order they were added in;
    // any exception from sorting is ignored.
    try {
      Collections.sort(lines, new LineTimeComparator());
      DreamMusicLog.logDebug("Music_LyricPlayManager", "perfectLrcListInfor" + lines.size());
    } catch (Exception e) {
    }
  }

  /**
   * Reads the first two bytes, so the array must hold at least two.
   */
  private boolean hasBigEndianBom(byte[] data) {
    return data[0] == (byte) 0xFE && data[1] == (byte) 0xFF;
  }

  private boolean hasLittleEndianBom(byte[] data) {
    return data[0] == (byte) 0xFF && data[1] == (byte) 0xFE;
  }

  /**
   * Scores how well non-ASCII bytes form two- or three-byte UTF-8 sequences; each valid sequence
   * earns its length in points, and four-byte sequences earn none. Bytes are signed, so the & 0x7F
   * test holds only for 0 to 127, and 0xC0..0xDF compares as -64..-33. The ratio score*100 /
   * non-ASCII bytes must exceed 98, or exceed 95 with a score over 30. Thirty-two valid triples
   * among 100 non-ASCII bytes give 96 and pass; three among 10 give 90 and fail.
   */
  private boolean looksLikeUtf8(byte[] data, int limit) {
    // the whole buffer is scanned; limit is not used
    int length = data.length;
    int i = 0;
    int score = 0;
    int asciiCount = 0;
    while (i < length) {
      if ((data[i] & (byte) 0x7F) == data[i]) {
        i++;
        asciiCount++;
        continue;
      }
      if (((byte) 0xC0 <= data[i] && data[i] <= (byte) 0xDF) && (i + 1) < length) {
        if ((byte) 0x80 <= data[i + 1] && data[i + 1] <= (byte) 0xBF) {
          i += 2;
          score += 2;
          continue;
        }
      } else if (((byte) 0xE0 <= data[i] && data[i] <= (byte) 0xEF) && (i + 2) < length) {
        if (((byte) 0x80 <= data[i + 1] && data[i + 1] <= (byte) 0xBF)
            && ((byte) 0x80 <= data[i + 2] && data[i + 2] <= (byte) 0xBF)) {
          i += 3;
          score += 3;
          continue;
        }
      }
      i++;
    }
    // All-ASCII input, including an empty buffer, returns here, which also keeps the division
    // below from dividing by zero.
    if (asciiCount == length) {
      return true;
    }
    int t = (score * 100) / (length - asciiCount);
    if (t > 98) {
      return true;
    } else {
      if (t > 95 && score > 30) {
        return true;
      }
    }
    return false;
  }

  /**
   * The returned name goes straight to new String(bytes, charset) and also steers line splitting
   * in parseLyrics, where "GBK" enables the '\r' split.
   */
  private String detectCharset(byte[] data) {
    int length = data.length;
    if (length > (256 + 8)) {
      length = (256 + 8);
    }
    // UTF-8 is tested before the BOM checks, and GBK is the fallback when nothing matches.
    if (looksLikeUtf8(data, length)) {
      return "UTF-8";
    }
    if (hasBigEndianBom(data)) {
      return "UnicodeBig";
    } else if (hasLittleEndianBom(data)) {
      return "UnicodeLittle";
    }
    return "GBK";
  }

  /**
   * Orders entries by ascending time, returning -1, 0 or 1 from comparisons instead of subtracting
   * times.
   */
  private class LineTimeComparator implements Comparator<LyricLine> {
    public LineTimeComparator() {}

    private int compareTime(LyricLine line1, LyricLine line2) {
      return (line1.getTime() < line2.getTime()) ? -1
          : (line1.getTime() > line2.getTime()) ? 1 : 0;
    }

    @Override
    public int compare(LyricLine arg0, LyricLine arg1) {
      return compareTime(arg0, arg1);
    }
  }

  /**
   * Returns the list kept by this parser, not a copy, or null if nothing has been parsed yet.
   */
  public List<LyricLine> getLyricLines() {
    DreamMusicLog.logDebug("Music_LyricPlayManager", "getPlayLrcListVector");
    if (lines != null) {
      DreamMusicLog.logDebug("Music_LyricPlayManager", "lrclist.size(): " + lines.size());
    }
    return lines;
  }

  /**
   * The only error code passed to onError in this class is 2.
   */
  public interface LrcListener {

    void onStart();

    void onError(int error);
  }
}
