package com.vivo.dream.music;

import java.util.ArrayList;

public class LrcData {
    private ArrayList<TimedText> lrcLines = null;
   private long duration = 0;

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

    public long getDuration(){
        return duration;
    }

    /**
     * The list is created even for a null path, so getLrcLines is non-null after this call. Lines
     * are appended, so call clear first to avoid duplicates.
     */
    public void parseLrc(String lrcPath){
        if (lrcLines == null) {
            lrcLines = new ArrayList<TimedText>();
        }
        if (lrcPath == null){
            return;
        }
         com.vivo.dream.music.LrcParser lrcParser = new com.vivo.dream.music.LrcParser();
        lrcParser.parseLyrics(lrcPath);
         java.util.List<LrcParser.LyricLine> parsedLines = lrcParser.getLyricLines();
        // Convert LyricLine to TimedText
        if (parsedLines != null){
              for (LrcParser.LyricLine line : parsedLines) {
                lrcLines.add(new TimedText(line.time, line.text));
              }
        }
     }

    /**
     * Unlike parseLrc, a null string returns before the list is created, so getLrcLines may still
     * be null afterwards.
     */
    public void parseLrcString(String lrcString) {
        if (lrcString == null) {
            return;
        }
        if (lrcLines == null) {
            lrcLines = new ArrayList<TimedText>();
        }

        com.vivo.dream.music.LrcParser lrcParser = new com.vivo.dream.music.LrcParser();
        lrcParser.loadLyricFile(lrcString);
        java.util.List<LrcParser.LyricLine> parsedLines = lrcParser.getLyricLines();
        if (parsedLines != null) {
            for (LrcParser.LyricLine line : parsedLines) {
                lrcLines.add(new TimedText(line.time, line.text));
            }
        }
    }
}
