/*
 * Finds and parses lyrics for the current song and maps playback time to the current line. Lyrics
 * come either from a file or from a string passed to parseLrc. For files, the path given in
 * setMediaPath is tried first, then a .lrc file beside the media file. Both routes go through a
 * reused LrcData parser and keep its lines and offset. status is 1 while an attempt runs or after
 * it fails and 2 once lines were parsed, and the parsed flag gates getCurrentLyric; a one-entry
 * map also caches text for a single song key.
 */
package com.vivo.dream.music;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class LyricsLoader {

    private static final byte[] folderNameBytes = new byte[]{105, -46, -12, -64, -42};
    private static final byte[] unknownArtistBytes = new byte[]{-50, -76, -42, -86, -46, -43, -54, -11, -68, -46};
    /**
     * Set by parseLyrics and parseLrc even when nothing was parsed, and cleared by setMediaPath
     * and reset; getCurrentLyric returns null while it is false.
     */
    private boolean parsed = false;

    private String defaultLrcPath = null;
    /**
     * The media file's path with its extension replaced by .lrc; it is tried only when the default
     * path yields no lines.
     */
    private String mappedLrcPath = null;
    /**
     * Whichever of the two paths produced lines in the last parseLyrics, or null.
     */
    private String realPath = null;

    /**
     * Lyrics parsed result
     */
    private ArrayList<TimedText> lrcLines = null;
    /**
     * Current index of the lyrics line in display
     */
    private int currentIndex = 0;
    /**
     * Added to the playback time before it is compared with line times; taken from the parser
     * after each parse.
     */
    private long offset = 0;
    private int status = 0;
    private LrcData parser = null;
    private HashMap<MusicWidget.MusicInfo, String> textByKey = new HashMap<>();

    /**
     * Builds the expected lyrics file path, with the ROM check choosing between a fixed folder and
     * a two-level folder built from folderName and a localized string. Example on the newer
     * layout: root /storage/emulated/0, song a/b and artist X give /storage/emulated/0/i
     * Music/Lyrics/a,b-X.lrc.
     */
    public static String createLrcPath(Context ctx, String rootPath, String songName, String artName) {
        String folderName = null;
        String unknownArtist = null;
        // If GBK decoding throws, both names stay null and appear as the text null in the path.
        try {
            folderName = new String(folderNameBytes, "GBK");
            unknownArtist = new String(unknownArtistBytes, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DreamMusicLog.logDebug("Music_LrcLoader", "createPath.. rootPath: " + rootPath + ", songName: " + songName + ", artName: " + artName);
        if (artName != null) {
            artName = MusicUtils.sanitizeFileName(artName);
        }
        if (songName != null) {
            songName = MusicUtils.sanitizeFileName(songName);
        }

        String artistDefault = ctx.getString(R.string.unknown_artist);
        String lyricsFolderName = ctx.getString(R.string.i_music_lyric);

        // A null, empty or localized default artist name is replaced by unknownArtist.
        boolean undefinedArtist = artName == null || artName.equals("") || artName.length() == 0 || artName.equals(artistDefault);
        if (DeviceConfig.getInstance().isRomVersionAtLeast36()) {
            if (undefinedArtist) {
                return rootPath + "/i Music/Lyrics/" + songName + "-" + unknownArtist + ".lrc";
            } else {
                return rootPath + "/i Music/Lyrics/" + songName + "-" + artName + ".lrc";
            }
        } else {
            if (undefinedArtist) {
                return rootPath + "/" + folderName + "/" + lyricsFolderName + "/" + songName + "-" + unknownArtist + ".lrc";
            } else {
                return rootPath + "/" + folderName + "/" + lyricsFolderName + "/" + songName + "-" + artName + ".lrc";
            }
        }
    }

    /**
     * The path is handed to parseLrcFile as it is. Status becomes 2 only when at least one
     * line came back. Otherwise the caller's status of 1 stays and marks a failed attempt.
     * Exceptions are only printed.
     */
    private void loadLrcFile(String lrcPath) {
        if (lrcPath == null || lrcPath.length() <= 0) {
            return;
        }

        try {
            parser.parseLrcFile(lrcPath);
            lrcLines = parser.getLrcLines();
            offset = parser.getOffset();
            if (null != lrcLines && lrcLines.size() > 0) {
                // Flag parse successful
                status = 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void releaseParser() {
        if (parser != null) {
            parser.clear();
        }
    }

    private void ensureParser() {
        if (parser == null) {
            parser = new LrcData();
        }
    }

    public String getRealPath() {
        return realPath;
    }

    /**
     * Parse lyric file
     */
    public void parseLyrics() {
        DreamMusicLog.logDebug("Music_LrcLoader", "parseLyrics...");

        currentIndex = 0;
        status = 1;

        // clear() empties the existing parser rather than discarding it, so ensureParser creates a
        // new one only on the first parse.
        releaseParser();
        ensureParser();

        DreamMusicLog.logDebug("Music_LrcLoader", "mLrcDefPath = " + defaultLrcPath);
        loadLrcFile(defaultLrcPath);

        DreamMusicLog.logDebug("Music_LrcLoader", "reWorking.. mLrcStatus: " + status);
        if (status == 2) {
            realPath = defaultLrcPath;
        } else {
            realPath = null;
        }
        // The path beside the media file is tried only when the default path produced no lines;
        // realPath records which path succeeded.
        if (status == 1) {
            DreamMusicLog.logDebug("Music_LrcLoader", "mLrcMappingMp3RealPath = " + mappedLrcPath);
            loadLrcFile(mappedLrcPath);
            DreamMusicLog.logDebug("Music_LrcLoader", "reWorking.. mLrcStatus: " + status);
            if (status == 2) {
                realPath = mappedLrcPath;
            } else {
                realPath = null;
            }
        }
        // Marked parsed even if both attempts failed; getCurrentLyric then works with whatever
        // lrcLines holds.
        parsed = true;
        printLrcContent(lrcLines);
    }

    /**
     * 重置LRC文件真实的名称.将该值设为NULL
     */
    public void resetRealPath() {
        DreamMusicLog.logDebug("Music_LrcLoader", "resetRealPath");
        realPath = null;
    }

    /**
     * Leaves status, offset, realPath and the two paths untouched; only the lines, index, cache
     * and parsed flag are cleared.
     */
    public void reset() {
        parsed = false;
        currentIndex = 0;
        lrcLines = null;
        textByKey.clear();
        releaseParser();
    }

    public ArrayList<TimedText> getLrcLines() {
        ArrayList<TimedText> r = null;
        if (this.lrcLines == null) {
            return null;
        }
        try {
            // Returns a new list, so callers can change it without affecting the loader, though
            // the TimedText entries themselves are shared.
            r = new ArrayList<TimedText>(this.lrcLines);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    public void setMediaPath(String path, String lrcPath) {
        DreamMusicLog.logDebug("Music_LrcLoader", "setMediaPath(" + path + ", " + lrcPath + ")");
        defaultLrcPath = lrcPath;
        if (path != null && !"".equals(path)) {
            currentIndex = 0;
            parsed = false;
            mappedLrcPath = null;

            // Lyrics file beside the media file, extension replaced by .lrc
            int index = path.lastIndexOf(".");
            String suffix = null;
            if (index >= 0) {
                suffix = path.substring(index, path.length());
            }
            if (suffix != null) {
                mappedLrcPath = path.replace(suffix, ".lrc");
                DreamMusicLog.logDebug("Music_LrcLoader", " mLrcMappingMp3RealPath: " + mappedLrcPath);
            }
        } else {
            mappedLrcPath = null;
        }
    }

    /**
     * Parse lyrics content
     *
     * @param str lyrics content
     */
    public void parseLrc(String str) {
        // Null or empty content returns before touching any state, so the previous lines, status
        // and parsed flag stay as they were.
        if (str == null || str.isEmpty()) {
            DreamMusicLog.logDebug("Music_LrcLoader", status + "status");
            return;
        }
        DreamMusicLog.logDebug("Music_LrcLoader", status + "start parse");

        currentIndex = 0;
        status = 1;

        releaseParser();
        ensureParser();

        try {
            parser.parseLrc(str);
            lrcLines = parser.getLrcLines();
            offset = parser.getOffset();

            if (null != lrcLines && lrcLines.size() > 0) {
                // Flag parse successful
                status = 2;
            }
        } catch (Exception ex) {
            DreamMusicLog.logDebug("Music_LrcLoader", ex.toString() + "");
            ex.printStackTrace();
        }

        parsed = true;
        printLrcContent(lrcLines);
    }

    /**
     * 通过播放时间的位置, 得到当前的歌词,并更新当前的行数,用于更新高亮 .
     *
     * @param currentTime 当前的播放时间
     * @return 当前行的歌词
     */
    public String getCurrentLyric(long currentTime) {
        if (!parsed) {
            return null;
        }

        ArrayList<TimedText> lrcLines = this.lrcLines;
        if (lrcLines == null) {
            return null;
        }

        // Scanning starts at the last matched line, so steady playback usually matches within one
        // or two steps.
        int selectLrc = currentIndex;
        int size = lrcLines.size();
        // A single line is returned for every time, since there is no pair of lines to bound it.
        if (size == 1) {
            try {
                return lrcLines.get(0).text;
            } catch (Exception ex) {
                DreamMusicLog.logDebug("Music_LrcLoader", "size = 1,getlyric exception :" + ex.getMessage());
                return null;
            }
        }
        if (selectLrc >= size) {
            return null;
        }

        DreamMusicLog.logDebug("Music_LrcLoader", "getCurrentPlayLrc.. mCurrentLrcIndex: " + selectLrc + ", size: " + size);

        try {
            TimedText next;
            TimedText info;
            int i;
            for (i = selectLrc; i < size - 1; ++i) {
                final TimedText tmpInfo = lrcLines.get(i);
                next = lrcLines.get(i + 1);
                if (tmpInfo != null && next != null) {
                    if (offset + currentTime >= tmpInfo.time && offset + currentTime < next.time) {
                        DreamMusicLog.logDebug("Music_LrcLoader", "time: " + currentTime + ", mOffset: " + offset + ", info.time: " + tmpInfo.time + ", nextTime: " + next.time);
                        currentIndex = i;
                        return lrcLines.get(i).text;
                    } else if (offset + currentTime >= next.time && offset + currentTime < next.time + 800) {
                        DreamMusicLog.logDebug("Music_LrcLoader", "time: " + currentTime + ", mOffset: " + offset + ", info.time: " + tmpInfo.time + ", nextTime: " + next.time);
                        currentIndex = i + 1;
                        return lrcLines.get(i + 1).text;
                    }
                }
            }

            // If no line ahead matched, as after seeking backwards, the lines before currentIndex
            // are scanned from the start. Once t passes the last line's time plus 800 ms, nothing
            // matches and null is returned.
            for (i = 0; i < currentIndex; ++i) {
                info = lrcLines.get(i);
                next = lrcLines.get(i + 1);
                if (info != null && next != null) {
                    if (offset + currentTime >= info.time && offset + currentTime < next.time) {
                        currentIndex = i;
                        return lrcLines.get(currentIndex).text;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return  null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void printLrcContent(ArrayList<TimedText> lyrics) {
        try {
            DreamMusicLog.logDebug("Music_LrcLoader", "printLrcContent..");
            if (lyrics == null) {
                return;
            }
            DreamMusicLog.logDebug("Music_LrcLoader", "start print lrc content");
            DreamMusicLog.logDebug("Music_LrcLoader", " & list.size: " + lyrics.size());
            for (TimedText tmp : lyrics) {
                DreamMusicLog.logDebug("Music_LrcLoader", tmp.time + " ---> " + tmp.text);
            }
            DreamMusicLog.logDebug("Music_LrcLoader", "print lrc content end");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCachedText(MusicWidget.MusicInfo item) {
        return item == null ? null : this.textByKey.get(item);
    }

    /**
     * Holds at most one entry: the map is cleared first, and a null item or null text leaves it
     * empty.
     */
    public void cacheText(MusicWidget.MusicInfo item, String lrc) {
        this.textByKey.clear();
        if ((item != null) && (lrc != null)) {
            this.textByKey.put(item, lrc);
        }
    }
}
