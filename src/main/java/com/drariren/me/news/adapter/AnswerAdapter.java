/*
 * Renders a quiz-style list in which each row shows one question's text and a radio group built at
 * bind time from that question's answer list. Selecting a button writes that button's tag, the
 * answer id, back into the question's answerEntityId. It then reports the question id, answer id
 * and row position to an optional CheckedCallback. Because rows are recycled, getView clears the
 * old buttons and re-checks the stored answer, so the choice survives scrolling only through the
 * entity objects. An exception while binding is logged and the row is returned as far as it got.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.entity.QuestionEntity;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 题目回答选项适配器
 */
public class AnswerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so answers written in the checked-change listener land in the caller's
     * own objects; a null list gives zero rows.
     */
    private ArrayList<QuestionEntity> questionEntities;
    private CheckedCallback mCallback;

    public AnswerAdapter(Context context, ArrayList<QuestionEntity> questionEntities, CheckedCallback callback) {
        this.context = context;
        this.questionEntities = questionEntities;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return questionEntities == null ? 0 : questionEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return questionEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the question's an_id, the same value passed as questionId to the callback.
        return questionEntities.get(i).an_id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_answer_list_item, null);
            holder.group = (RadioGroup) view.findViewById(R.id.answer_group);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled row still holds the previous question's buttons; removing them first
            // keeps buttons from piling up across binds.
            holder.group.removeAllViews();
        }

        try {
            final QuestionEntity questionEntity = questionEntities.get(position);
            // The listener is replaced on every bind so it captures this row's entity and
            // position. It is set before the buttons are re-checked, so restoring a stored answer
            // below also passes through it.
            holder.group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        // checkedId is a view id, so the answer id is read from the tag the loop
                        // below puts on each button.
                        questionEntity.answerEntityId = (Integer) group.findViewById(checkedId).getTag();
                        if (mCallback != null) {
                            mCallback.callback(questionEntity.an_id, (Integer) group.findViewById(checkedId).getTag(), position);
                        }
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
            });

            holder.title.setText(questionEntity.question);

            // A null answer list is logged and leaves len at 0, so the row shows only the question
            // title.
            int len = 0;
            try {
                len = questionEntity.answerEntities.size();
            } catch (Exception e) {
                KJLoger.exception(e);
            }

            for (int i = 0; i < len; i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setPadding((int) context.getResources().getDimension(R.dimen.radio_padding), 0, 0, 0);
                radioButton.setButtonDrawable(R.drawable.answer_radiobutton_select);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) context.getResources().getDimension(R.dimen.picture_album_item_title_height), 0, 0);
                radioButton.setLayoutParams(params);
                // The tag carries the answer id that the checked-change listener reads back.
                radioButton.setTag(questionEntity.answerEntities.get(i).id);
                radioButton.setText(questionEntity.answerEntities.get(i).answer);
                radioButton.setTextSize(15);
                holder.group.addView(radioButton);
                // Matching the stored answerEntityId restores the earlier choice when a row is
                // rebound.
                if (questionEntity.answerEntityId == questionEntity.answerEntities.get(i).id) {
                    radioButton.setChecked(true);
                    ((RadioButton) holder.group.getChildAt(i)).setChecked(true);
                }
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

        return view;
    }

    /**
     * Called when the selection changes, with the question id, the chosen answer id and the row
     * position.
     */
    public interface CheckedCallback {
        /**
         * 回调
         *
         * @param questionId 题目id
         * @param answerId   选中的答案id
         * @param position   列表中的位置
         */
        void callback(int questionId, int answerId, int position);
    }

    /**
     * Caches the group and title found once per inflated row; it is kept in the row's tag.
     */
    private static class ViewHolder {
        RadioGroup group;
        TextView title;
    }

}
