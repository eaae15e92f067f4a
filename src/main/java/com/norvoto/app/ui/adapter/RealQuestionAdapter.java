/*
 * Lists questions, each numbered from 1 and followed by a nested non-scrolling list of its
 * answers. Each bind builds a fresh RealAnswerAdapter from the question's answer elements. A tap
 * on an answer flips mAnswerIsSelect on those same element objects, so the selection outlives
 * rebinding and is visible to whoever holds the question list. The holder's element field links
 * the click listener, attached once per inflated row, to whichever question the row shows now.
 */
package com.norvoto.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvavan.app.lib.ui.adapter.ImageBaseAdapter;
import com.telvavan.app.lib.ui.view.UnScrollListView;
import com.norvoto.app.client.R;
import com.norvoto.app.elements.RealAnswerElement;
import com.norvoto.app.elements.RealQuestionElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 真实交易列表
 */
public class RealQuestionAdapter extends ImageBaseAdapter {

    private Context mContext;
    private ArrayList<RealQuestionElement> dataArr = new ArrayList<>();

    public RealQuestionAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    /**
     * Inserts at the front, so existing questions shift down and their displayed numbers go up by
     * one.
     */
    public void addItem(RealQuestionElement question) {
        dataArr.add(0,question);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<RealQuestionElement> arr) {
        dataArr.addAll(arr);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the click listener below can read it. The listener reads the element currently
        // bound to the row's holder.
        final RealQuestionElement element = dataArr.get(position);

        ViewHolder holder;
        if(convertView == null){

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_question, null);
            holder.itemQuestionTxt = (TextView) convertView.findViewById(R.id.item_question_txt);
            holder.itemQuestionAnswer = (UnScrollListView) convertView.findViewById(R.id.item_question_answer_list);
            // The final copy lets the anonymous listener reach the holder. The listener reads the
            // question from the holder on each tap, since the row can later show a different
            // question.
            final ViewHolder replyHolder = holder;

            holder.itemQuestionAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                    RealQuestionElement element = replyHolder.element;
                    // pos indexes the nested list, which matches mQuestionAnswerArr because the
                    // answer adapter was filled from that list in the same order.
                    RealAnswerElement selectAnswer = element.mQuestionAnswerArr.get(pos);

                    // Multiple choice toggles the tapped answer; tapping a selected one clears it.
                    if(element.mQuestionIsMultiple){//多选
                        selectAnswer.mAnswerIsSelect = !selectAnswer.mAnswerIsSelect;
                    }else{
                        // Single choice: every answer is cleared and then only the tapped one is
                        // set. Tapping an already selected answer keeps it selected; with A
                        // selected, tapping B leaves only B.
                        Iterator<RealAnswerElement> iter = element.mQuestionAnswerArr.iterator();
                        while(iter.hasNext()){
                            RealAnswerElement other = iter.next();
                            other.mAnswerIsSelect = false;
                        }
                        selectAnswer.mAnswerIsSelect = true;
                    }

                    // The cast relies on the adapter set during binding. refreshItems copies the
                    // question's list again and notifies, which redraws the icons.
                    RealAnswerAdapter answerAdapter = (RealAnswerAdapter) replyHolder.itemQuestionAnswer.getAdapter();
                    answerAdapter.refreshItems(element.mQuestionAnswerArr);
                }
            });

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, before the text and answers, so taps on a recycled row act on the
        // question shown now.
        holder.element = element;

        // Evaluated left to right, so position + 1 is an int sum before the join: position 0 gives
        // "1、".
        String index = position + 1 + "、";
        holder.itemQuestionTxt.setText(index + element.mQuestionTxt);

        // A nested answer adapter is created on every bind, so a recycled row shows this
        // question's answers.
        {
            RealAnswerAdapter answerAdapter = new RealAnswerAdapter(mContext);
            answerAdapter.addItems(element.mQuestionAnswerArr);
            holder.itemQuestionAnswer.setAdapter(answerAdapter);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView itemQuestionTxt;
        UnScrollListView itemQuestionAnswer;
        /**
         * The question currently bound to this row; written in getView and read by the answer
         * click listener.
         */
        RealQuestionElement element;
    }

}
