/*
 * Lists subjects as text rows, each showing the subject name followed by its question count in
 * brackets. For example, name Physics with count 12 gives "Physics (12)".
 */
package com.evvinor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinor.POJO.SubjectName;
import com.evvinor.edutech.R;

import java.util.ArrayList;

public class MyTikAdapter extends BaseAdapter
{
    Context ctx;
    ArrayList<SubjectName>subjectNameArrayList;

    public MyTikAdapter(Context ctx,ArrayList<SubjectName>subjectNameArrayList)
    {
        this.ctx = ctx;
        this.subjectNameArrayList = subjectNameArrayList;
    }

    @Override
    public int getCount()
    {
        // The row count follows the list's current size, since the caller's list is held by
        // reference and not copied.
        return subjectNameArrayList.size();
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
        // Each call inflates a new row instead of reusing the recycled view. The row's data is
        // read straight from subjectNameArrayList, because getItem only returns the position.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.single_subject_view, null);
        TextView subName = (TextView)v.findViewById(R.id.subject_name);
        subName.setText(subjectNameArrayList.get(position).getSubjectName()+" ("+subjectNameArrayList.get(position).getQuestionCount()+")");
        return v;
    }
}
