/*
 * Wraps a generic data record as a poll, unpacking its JSON "data" value into a question,
 * headline, flags and a list of answers. Selecting answers and marking the poll sent both rewrite
 * that JSON and the in-memory state. Each then stores the record again under "data" through the
 * data manager, so a record rebuilt later from the stored JSON shows the same selections and sent
 * state. The flag getters count only the exact string "1" as true.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingDataObject extends BaseDataObject {
    @SuppressWarnings("unused")
    private static final String TAG = VotingDataObject.class.getSimpleName();
    /**
     * Created only when the JSON holds an "answer" array; otherwise it stays null. Its order
     * matches that array, which selectAnswer relies on.
     */
    List<VotingAnswer> answers;

    public VotingDataObject(BaseDataObject base_data) {
        super(base_data.getId(), base_data.getParent(), base_data.getChildren(),
                base_data.getValues());

        // Copies the external ID from "i1" under the name "votingID" before the JSON is read.
        if (getValues().containsKey("i1"))
            addValue("votingID", getValue("i1"));

        String jsonString = getValue("data");

        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                if (data.has("txt"))
                    addValue("text", data.getString("txt"));
                if (data.has("headline"))
                    addValue("headline", data.getString("headline"));
                if (data.has("active"))
                    addValue("active", data.getString("active"));
                if (data.has("multi_vote"))
                    addValue("multi_vote", data.getString("multi_vote"));
                if (data.has("post_url"))
                    addValue("post_url", data.getString("post_url"));
                if (data.has("show_result"))
                    addValue("show_result", data.getString("show_result"));
                if (data.has("answer")) {
                    JSONArray ansers = data.getJSONArray("answer");
                    answers = new ArrayList<VotingAnswer>();

                    for (int i = 0; i < ansers.length(); i++) {
                        JSONObject objAnswer = ansers.getJSONObject(i);
                        VotingAnswer answer = new VotingAnswer();

                        if (objAnswer.has("nr"))
                            answer.id = Integer.parseInt(objAnswer.getString("nr"));
                        if (objAnswer.has("txt"))
                            answer.text = objAnswer.getString("txt");
                        if (objAnswer.has("selected"))
                            answer.selected = objAnswer.getString("selected").equals("1") ? true : false;
                        answers.add(answer);
                    }
                }
                // Read after the answers, so a JSON error while parsing them leaves "sent" unset
                // and keeps only the answers parsed so far.
                if (data.has("sent"))
                    addValue("sent", data.getString("sent"));
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonString + "\n error: " + e.getMessage());
            }
        }
    }

    public boolean canSelectMultiple() {
        // A value of "true" or "yes" returns false; only "1" allows multiple selections.
        return StringUtils.isNotEmpty(getValue("multi_vote")) && getValue("multi_vote").equals("1");
    }

    /**
     * @return the different answers which may can selected
     */
    public List<VotingAnswer> getAnswers() {
        return answers;
    }

    /**
     * @return returns description / headline for this voting
     */
    public String getDescription() {
        return getValue("description");
    }

    /**
     * @return returns headline of the voting view.
     */
    public String getHeadline() {
        return getValue("headline");
    }

    /**
     * @return returns the post URL, which should be updated by new selected voting values
     */
    public String getPostURL() {
        return getValue("post_url");
    }

    /**
     * @return returns the question text of this voting.
     */
    public String getQuestion() {
        return getValue("text");
    }

    /**
     * @return returns external voting ID
     */
    public String getVotingID() {
        return getValue("votingID");
    }

    /**
     * @return returns true, if this voting is active
     */
    public boolean isActive() {
        return StringUtils.isNotEmpty(getValue("active")) && getValue("active").equals("1");
    }

    /**
     * @return returns true, if this voting has been sent.
     */
    public boolean isSent() {
        return StringUtils.isNotEmpty(getValue("sent")) && getValue("sent").equals("1");
    }

    /**
     * sets the given answers to selected and sets all others answers to be not
     * selected
     *
     * @param selections the selections to be set
     */
    public void selectAnswer(List<VotingAnswer> selections) {
        String jsonString = getValue("data");
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                if (data.has("answer")) {
                    JSONArray ansers = data.getJSONArray("answer");
                    int i = 0;
                    // Walks the list and the JSON array by the same index, so element i of each
                    // must describe the same answer.
                    for (; i < answers.size(); i++) {
                        JSONObject objAnswer = ansers.getJSONObject(i);
                        // contains uses VotingAnswer.equals, which compares ids only, so
                        // selections may be separate objects. With answers 1, 2 and 3 and
                        // selections holding id 2, only the second answer gets "selected" set to
                        // "1".
                        if (selections.contains(answers.get(i))) {
                            objAnswer.put("selected", "1");
                            answers.get(i).selected = true;
                        } else {
                            // Removing the key rather than writing "0" matches the constructor,
                            // which treats a missing key as unselected.
                            objAnswer.remove("selected");
                            answers.get(i).selected = false;
                        }
                    }
                }
                // Writing the edited JSON back keeps the stored record in step with the answers
                // list.
                addValue("data", data.toString());
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonString + "\n error: " + e.getMessage());
            }
        }

        // Stored even when the JSON could not be parsed, so the record is saved in its current
        // state.
        Application.getDataManager().insertData("data", this);
    }

    /**
     * sets the voting to send
     */
    public void setSent() {
        String jsonString = getValue("data");
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                JSONObject data = new JSONObject(jsonString);
                data.put("sent", "1");

                // Both the value and the JSON are updated, so isSent holds now and also after the
                // record is rebuilt from its data.
                addValue("sent", "1");
                addValue("data", data.toString());
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + jsonString + "\n error: " + e.getMessage());
            }
        }

        // As in selectAnswer, the record is stored whether or not the JSON update succeeded.
        Application.getDataManager().insertData("data", this);
    }

    /**
     * @return returns true, if the voting result should been showed
     */
    public boolean showResult() {
        return StringUtils.isNotEmpty(getValue("show_result")) && getValue("show_result").equals("1");
    }

    public String toString() {
        return getQuestion() + ": " + getDescription();
    }

    public class VotingAnswer {
        public int id;
        public String text;
        public boolean selected;

        /**
         * Two answers are equal when their ids match, regardless of text or selection; null or any
         * non-answer object gives false.
         */
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (obj != null && obj instanceof VotingAnswer)
                isEqual = this.id == ((VotingAnswer) obj).id;
            return isEqual;
        }
    }
}
