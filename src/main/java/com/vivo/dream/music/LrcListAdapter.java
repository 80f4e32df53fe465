/*
 * Feeds a lyrics list view from a list of timed lines, adding six blank rows before and six after
 * the lines. The row whose line index equals the highlight index gets the highlight color.
 * setLyrics and setHighlightIndex only store values, and rows pick them up the next time getView
 * runs. Each row also gets accessibility data: its text is used as the spoken description, and
 * blank rows are hidden from accessibility.
 */
package com.vivo.dream.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LrcListAdapter extends BaseAdapter {
    private static final int HEAD_LINES = 6; //歌词头部歌词行数
    private static final int TAIL_LINES = 6; //歌词尾部歌词行数
    private LayoutInflater inflater;
    private ArrayList<TimedText> lyrics = null;
    private int normalColor;
    private int highlightColor;
    private int highlightIndex = 0;


    public LrcListAdapter(Context ctx, LayoutInflater inflater) {
        this.inflater = inflater;

        normalColor = ctx.getResources().getColor(R.color.color_lrc_normal);
        highlightColor = ctx.getResources().getColor(R.color.color_lrc_light);
    }

    public void setHighlightIndex(int index) {
        highlightIndex = index;
    }

    @Override
    public int getCount() {
        if (lyrics == null)
            return 0;

        int count = lyrics.size();
        if (count > 0) {
            count += HEAD_LINES + TAIL_LINES;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no lines, a fresh empty row is inflated on every call and convertView is not
        // reused.
        if (lyrics == null || lyrics.size() == 0 || inflater == null) {
            DreamMusicLog.logDebug("VivoDreamMusicLrcListAdapter", "mMusicLrcData = " + lyrics + ", mInflater = " + inflater);
            View view = inflater.inflate(R.layout.vivo_dream_music_lrc_item, null);
            ViewHolder holder = new ViewHolder();

            holder.lyricView = (TextView) view.findViewById(R.id.tv_lrc_string);
            view.setTag(holder);

            return view;
        }

        int count = lyrics.size();
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vivo_dream_music_lrc_item, null);
            holder = new ViewHolder();
            holder.lyricView = (TextView) convertView.findViewById(R.id.tv_lrc_string);
            convertView.setTag(holder);
        }

        int index = highlightIndex;
        holder = (ViewHolder) convertView.getTag();
        if (position >= HEAD_LINES && position < count + HEAD_LINES) {
            TimedText info = lyrics.get(position - HEAD_LINES);
            if(null == info) {
                //防止javaexception
                return null;
            }
            String text = info.text;

            // An empty line is shown as two ellipsis characters, so the row is not blank and stays
            // visible to accessibility.
            if ("".equals(text)) {
                text = "\u2026\u2026";
            }
            holder.lyricView.setText(text);
            holder.lyricView.setTextColor(index == position - HEAD_LINES ? highlightColor : normalColor);

        } else {
            holder.lyricView.setText("");
            holder.lyricView.setTextColor(normalColor);
        }

        // Setting a listener makes the row clickable; the accessibility delegate set next then
        // strips the click action from the row's node.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The row text is passed as both the class name and the description.
        AccessibilityHelper.setAccessibilityInfo(convertView, holder.lyricView.getText().toString(), holder.lyricView.getText().toString());
        if (TextUtils.isEmpty(holder.lyricView.getText().toString())) {
            AccessibilityHelper.setAccessibilityImportant(convertView, false);
        } else {
            AccessibilityHelper.setAccessibilityImportant(convertView, true);
        }

        return convertView;
    }

    public void setLyrics(ArrayList<TimedText> lyrics) {
        this.lyrics = lyrics;
    }

    static class ViewHolder {
        TextView lyricView;
    }

}
