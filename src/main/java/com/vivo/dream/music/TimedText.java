/*
 * Holds a time value and its text as two public fields.
 */
package com.vivo.dream.music;

public class TimedText {

  public long time;
  public String text;

  public TimedText() {}

  public TimedText(long time, String text) {
    this.time = time;
    this.text = text;
  }
}
