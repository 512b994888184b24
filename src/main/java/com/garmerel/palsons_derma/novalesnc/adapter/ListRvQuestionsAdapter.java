/*
 * Builds a scrolling questionnaire in which each ListQuestions item is drawn at bind time as
 * either a free-text box or a group of radio buttons, depending on whether the question has any
 * options. The rows are built in code rather than from a layout. onBindViewHolder clears the
 * holder's container and adds a block from createTextbox or createRadioButtons, and both of those
 * start from the titled vertical block that getLayout returns. Answers flow back into the model
 * objects in listQuestions: the text watcher calls setAnswer and the radio listener calls
 * setSelected, so a row that is bound again shows what the user entered.
 */
package com.garmerel.palsons_derma.novalesnc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.garmerel.palsons_derma.novalesnc.List.ListOptions;
import com.garmerel.palsons_derma.novalesnc.List.ListQuestions;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;

import java.util.List;

public class ListRvQuestionsAdapter extends RecyclerView.Adapter<ListRvQuestionsAdapter.ViewQuestion> {

    /**
     * The list is held by reference, not copied. Every bind reads from it and every answer is
     * written into its items, so the caller can read the results from the same list.
     */
    public List<ListQuestions>  listQuestions;
    Context context;

    /**
     * Holds the value Helper.getDp returns for 1 and is used as a multiplier, e.g. 12 * dpUnit for
     * radio padding and 16 * dpUnit for block margins.
     */
    int dpUnit = Helper.getDp(1);

    public ListRvQuestionsAdapter(List<ListQuestions> listQuestions, Context context) {
        this.listQuestions=listQuestions;
        this.context = context;
    }

    @Override
    public ViewQuestion onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_question, parent, false);

        return new ViewQuestion(itemView);
    }

    public class ViewQuestion extends RecyclerView.ViewHolder {

        LinearLayout container;

        public ViewQuestion(View view) {
            super(view);
            // All question content goes into this container; only its children change between
            // binds.
            container = view.findViewById(R.id.layoutQuestion);
        }
    }

    @Override
    public void onBindViewHolder(ViewQuestion holder, int position) {

        // Holders are recycled, so the previous row's views must be removed first or the new block
        // would stack under the old one.
        holder.container.removeAllViews();
        final ListQuestions question = listQuestions.get(position);
        // An empty options list means a free-text answer; any option, even a single one, produces
        // a radio group.
        if(question.getOptions().size() == 0) {
            holder.container.addView(createTextbox(question));
        } else {
            holder.container.addView(createRadioButtons(question));
        }
    }

    public LinearLayout createRadioButtons(final ListQuestions question) {

        LinearLayout layoutQuestion = getLayout(context,question.getQuestion());

        final RadioGroup radioGroup = new RadioGroup(context);
        RadioGroup.LayoutParams params =new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.setLayoutParams(params);

        // Each button's id is the option's getViewId, and the group listener maps the checked id
        // back to an option by that value, so the ids must differ within one question.
        for(final ListOptions option:question.getOptions()) {
            final RadioButton radioButton = new RadioButton(context);
            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 2, 0, 2);

            radioButton.setPadding(0, dpUnit * 12, 0, dpUnit * 12);
            radioButton.setId(option.getViewId());

            radioButton.setText(option.getOption());
            radioButton.setBackground(context.getResources().getDrawable(R.drawable.bg_radio));
            radioButton.setTextSize(18);
            radioButton.setLayoutParams(param);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            // Restores the selection saved in the model when the row is bound again.
            if(option.isSelected()) {
                radioButton.setChecked(true);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup1, int checkedId) {
                    // Marks only the option whose id equals checkedId as selected and clears the
                    // rest, e.g. checking id 7 among options 5, 6 and 7 leaves only the third
                    // selected.
                    for(ListOptions listOption:question.getOptions()) {
                        if(checkedId == listOption.getViewId()) {
                            listOption.setSelected(true);
                        }else {
                            listOption.setSelected(false);
                        }
                    }
                }
            });

            radioGroup.addView(radioButton);
        }

        layoutQuestion.addView(radioGroup);

        return layoutQuestion;
    }

    public LinearLayout createTextbox(final ListQuestions question) {

        Log.e("creating","text");
        LinearLayout layoutQuestion = getLayout(context,question.getQuestion());

        final MaterialEditText editText = new MaterialEditText(context);
        editText.setText("");
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL);
        editText.setHint("Enter your answer");
        editText.setErrorColor(context.getResources().getColor(R.color.red));

        // getAnswer must not return null here; an empty answer leaves the box blank so the hint
        // shows.
        if(question.getAnswer().length() > 0) {
            editText.setText(question.getAnswer());
        }
        // The watcher is attached after the saved answer is put in, so restoring that text does
        // not write back to the model.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the full current text after every edit, or an empty string once the box
                // is cleared.
                if(!editText.getText().toString().equals("") && editText.getText()!= null){
                    question.setAnswer(editText.getText().toString());
                }
                else{
                    question.setAnswer("");
                }

            }
        });
        layoutQuestion.addView(editText);

        return layoutQuestion;
    }

    /**
     * Returns a vertical block with 16-unit top and bottom margins whose first child shows the
     * question text; callers add their input view beneath it.
     */
    public LinearLayout getLayout(Context context,String question) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 16 * dpUnit, 0, 16 * dpUnit);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        questionParams.setMargins(0, 0, 0, 0);
        questionParams.weight = 1.0f;
        TextView textView = new TextView(context);
        textView.setLayoutParams(questionParams);
        textView.setText(question);
        textView.setTextSize(14);
        layout.addView(textView);

        return layout;
    }


    @Override
    public int getItemCount() {
        // One row per question, matching the indices onBindViewHolder reads.
        return listQuestions.size();
    }
}
