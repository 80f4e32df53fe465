package com.vivo.dream.music;

import java.util.ArrayList;
import java.util.List;

public class LrcData {
    private ArrayList<TimedText> lrcLines = null;
   private long offset = 0;

    /**
     * Keeps the list instance, so callers holding it see it emptied.
     */
    public void clear() {
        if (lrcLines != null) {
            lrcLines.clear();
        }
    }

    public ArrayList<TimedText> getLrcLines() {
        return lrcLines;
    }

    public long getOffset(){
        return offset;
    }

    /**
     * The list is created even for null text, so getLrcLines is non-null after this call. Lines
     * are appended, so call clear first to avoid duplicates.
     */
    public void parseLrc(String lrcText){
        if (lrcLines == null) {
            lrcLines = new ArrayList<TimedText>();
        }
        if (lrcText == null){
            return;
        }
        LrcParser lrcParser = new LrcParser();
        lrcParser.parseLyrics(lrcText);
        List<LrcParser.LyricLine> parsedLines = lrcParser.getLyricLines();
        // Convert LyricLine to TimedText
        if (parsedLines != null){
              for (LrcParser.LyricLine line : parsedLines) {
                lrcLines.add(new TimedText(line.time, line.text));
              }
        }
     }

    /**
     * Unlike parseLrc, a null path returns before the list is created, so getLrcLines may still
     * be null afterwards.
     */
    public void parseLrcFile(String lrcPath) {
        if (lrcPath == null) {
            return;
        }
        if (lrcLines == null) {
            lrcLines = new ArrayList<TimedText>();
        }

        LrcParser lrcParser = new LrcParser();
        lrcParser.loadLyricFile(lrcPath);
        List<LrcParser.LyricLine> parsedLines = lrcParser.getLyricLines();
        if (parsedLines != null) {
            for (LrcParser.LyricLine line : parsedLines) {
                lrcLines.add(new TimedText(line.time, line.text));
            }
        }
    }
}
