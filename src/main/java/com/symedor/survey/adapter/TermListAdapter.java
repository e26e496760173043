/*
 * Lists term names as text rows, colouring the row at the selected index blue and every other row
 * white.
 */
package com.symedor.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.symedor.common.adapter.SimpleBaseAdapter;
import com.symedor.common.util.ResourceUtils;
import com.symedor.survey.R;

import java.util.ArrayList;

public class TermListAdapter extends SimpleBaseAdapter<String>
{
    /**
     * Starts at 1, so the second term is highlighted until setSelectIndex is called. An index
     * outside the list highlights no row.
     */
    private int mSelIndex = 1;

    public TermListAdapter(Context ctx, ArrayList<String> datas)
    {
        super(ctx, datas);
    }

    @Override
    public int getItemResourceId()
    {
        return R.layout.terms_item;
    }

    /**
     * Only stores the index. Rows show the new colour when they are next bound through
     * getItemView.
     */
    public void setSelectIndex(int index)
    {
        mSelIndex = index;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder)
    {
        String term = mDataList.get(position);

        TextView termText = (TextView)holder.getView(R.id.term_item);

        termText.setText(term);

        // Both colours are set on every bind, so a row view that is passed back in does not keep
        // an old highlight.
        if (mSelIndex == position)
        {
            termText.setTextColor(ResourceUtils.getColor(mContext, R.color.blue));
        }
        else
        {
            termText.setTextColor(ResourceUtils.getColor(mContext, R.color.white));
        }

        return convertView;
    }
}
