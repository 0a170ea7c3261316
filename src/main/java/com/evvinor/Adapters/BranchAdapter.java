/*
 * Supplies one text row per subject and shows each name in upper case. The images array only sets
 * the row count and is never drawn.
 */
package com.evvinor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinor.edutech.R;

public class BranchAdapter extends BaseAdapter
{
    int[] subjectImages;
    String[] subjectNames;
    Context ctx;

    public BranchAdapter(String[] subjectNames, int[] subjectImages, Context context)
    {
        this.subjectNames = subjectNames;
        this.subjectImages = subjectImages;
        this.ctx = context;
    }
    @Override
    public int getCount()
    {
        // The row count comes from subjectImages, so subjectNames needs at least as many entries
        // or getView throws ArrayIndexOutOfBoundsException.
        return subjectImages.length;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_subject_view, null);
        TextView subName = (TextView)v.findViewById(R.id.subject_name);
        subName.setText(subjectNames[position].toUpperCase());
        return v;
    }
}
