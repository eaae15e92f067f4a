/*
 * Shows the answer options of one question, with each row's answer text and an image that reflects
 * its mAnswerIsSelect flag. It relies on the inflater and base behaviour inherited from
 * ImageBaseAdapter. RealQuestionAdapter creates one per question row and calls refreshItems after
 * a tap changes the selection flags, so the icons are redrawn.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RealAnswerElement;

import java.util.ArrayList;

/**
 * 答案选项列表
 */
public class RealAnswerAdapter extends ImageBaseAdapter {

    private ArrayList<RealAnswerElement> dataArr = new ArrayList<>();

    public RealAnswerAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Inserts at the front, unlike addItems, which appends at the end.
     */
    public void addItem(RealAnswerElement answer) {
        dataArr.add(0,answer);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<RealAnswerElement> arr) {
        dataArr.addAll(arr);
        notifyDataSetChanged();
    }

    /**
     * Both branches end with only arr's elements held: any old rows are cleared first. arr must
     * not be this adapter's own list, because clearing it first would leave nothing to copy.
     */
    public void refreshItems(ArrayList<RealAnswerElement> arr){
        if(dataArr.size() > 0){
            dataArr.clear();
            dataArr.addAll(arr);
        }else{
            dataArr.addAll(arr);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        dataArr.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int arg0) {
        return dataArr.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_question_answer, null);

            holder.itemAnswerTxt = (TextView) convertView.findViewById(R.id.item_answer_txt);
            holder.itemAnswerStatus = (ImageView) convertView.findViewById(R.id.item_answer_status);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        RealAnswerElement answer = dataArr.get(position);
        holder.itemAnswerTxt.setText(answer.mAnswerTxt);

        // The image is chosen on every bind because a recycled row still shows the previous
        // answer's state.
        if(answer.mAnswerIsSelect){
            holder.itemAnswerStatus.setImageResource(R.mipmap.ic_answer_pressed);
        }else{
            holder.itemAnswerStatus.setImageResource(R.mipmap.ic_answer_normal);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView itemAnswerTxt;
        ImageView itemAnswerStatus;
    }

}
