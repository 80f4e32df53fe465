/*
 * Checks how LrcParser turns LRC text into timed lines, with each line rendered as "milliseconds
 * text". parse feeds a string directly, while load writes raw bytes to a temporary file and reads
 * them back through loadLyricFile, so that decoding of the file's bytes is part of the test.
 */
package com.vivo.dream.music;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    /**
     * Parses from a string, so no character decoding is involved.
     */
    private static List<String> parse(String lyrics) {
        LrcParser parser = new LrcParser();
        parser.parseLyrics(lyrics);
        return describe(parser);
    }

    /**
     * Renders each parsed line as its time in milliseconds, a space and its text, in the order
     * getLyricLines returns them.
     */
    private static List<String> describe(LrcParser parser) {
        List<String> lines = new ArrayList<String>();
        for (LrcParser.LyricLine line : parser.getLyricLines()) {
            lines.add(line.getTime() + " " + line.getText());
        }
        return lines;
    }

    /**
     * Writes the raw bytes to a real file, so the parser must decide the encoding itself.
     */
    private static List<String> load(byte[] bytes) throws Exception {
        File file = File.createTempFile("song", ".lrc");
        Files.write(file.toPath(), bytes);
        LrcParser parser = new LrcParser();
        parser.loadLyricFile(file.getPath());
        return describe(parser);
    }

    @Test
    public void timeTagsWithAndWithoutFractions() {
        // Worked: [00:01.50] is 1500, [00:03] with no fraction is 3000, [01:02.5] takes one digit
        // as tenths so 62500, [1:04.123] takes three as milliseconds so 64123, and [01:05.] with a
        // bare dot is 65000.
        assertEquals(List.of("1500 a", "3000 b", "62500 c", "64123 d", "65000 e"),
                parse("[00:01.50]a\n[00:03]b\n[01:02.5]c\n[1:04.123]d\n[01:05.]e"));
    }

    @Test
    public void repeatedTagsOnOneLineEachGetTheText() {
        // Both tags on the first line get "Hi", and the result is ordered by time, so the 5 s copy
        // comes after "Yo".
        assertEquals(List.of("1000 Hi", "3000 Yo", "5000 Hi"), parse("[00:05.00][00:01.00]Hi\n[00:03.00]Yo"));
    }

    @Test
    public void headerTagsBecomeLinesAtZeroAndTheOffsetShowsEveryLineSooner() {
        // Worked: the four header tags become lines at 0 and [00:02.00] is 2000; the offset of 500
        // takes 500 from each, giving -500 and 1500.
        assertEquals(List.of("-500 Song", "-500 Singer", "-500 Album", "-500 Maker", "1500 Line"),
                parse("[ti:Song]\n[ar:Singer]\n[al:Album]\n[by:Maker]\n[offset:500]\n[00:02.00]Line"));
    }

    @Test
    public void caretsBreakLinesAndAreTrimmedAtTheEnds() {
        // A "^" inside a line becomes a newline, "^" at either end is dropped, and the "\r" of
        // "\r\n" does not stay in the text.
        assertEquals(List.of("1000 one\ntwo", "2000 three"), parse("[00:01.00]one^two\r\n[00:02.00]^three^\r\n"));
    }

    @Test
    public void utf8AndGbkFilesAreDecoded() throws Exception {
        assertEquals(List.of("1000 你好", "2000 世界"), load("[00:01.00]你好\n[00:02.00]世界\n".getBytes("UTF-8")));
        // The GBK bytes are not valid UTF-8 in general, so the parser has to fall back to GBK to
        // get these characters.
        assertEquals(List.of("1000 陶喆", "2000 你好"), load("[00:01.00]陶喆\r\n[00:02.00]你好\r\n".getBytes("GBK")));
    }
}
