/*
 * Tests for the data object wrappers that are built from a BaseDataObject row. Each wrapper reads
 * plain columns such as k1 and i1, and parses the row's "data" column as JSON. The voting test
 * also changes the selection and the sent flag, then reads the row back from the "db" database
 * through the app's data manager.
 */
package com.pelrivo.android.saw.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataObjectsTest {

    /**
     * Every row gets k1 "tag" and i1 "42"; only the id and the JSON differ, and the JSON may be
     * null to test a row without data.
     */
    private static BaseDataObject row(String id, String data) {
        Map<String, String> values = new HashMap<>();
        values.put("k1", "tag");
        values.put("i1", "42");
        values.put("data", data);
        return new BaseDataObject(id, null, null, values);
    }

    @Test
    public void objectsParseTheirDataJson() {
        TabConfigDataObject tab = new TabConfigDataObject(row("t", "{\"title\": \"News\", \"tabpic\": \"a\", \"tabpica\": \"b\", \"openExtern\": \"1\", \"order\": \"date\"}"));
        assertEquals("News", tab.getTitle());
        assertTrue(tab.hasTabIcon());
        assertTrue(tab.openExtern());
        assertEquals("date", tab.getOrderBy());
        // A tab built from a row with another id and no JSON still compares equal, so equality
        // does not rest on either of them.
        assertEquals(tab, new TabConfigDataObject(row("other", null)));

        TextsDataObject texts = new TextsDataObject(row("x", "{\"t\": \"Title\", \"s\": \"Text\"}"));
        // toString joins the "t" and "s" fields as "t: s", here "Title: Text".
        assertEquals("Title: Text", texts.toString());

        ActionDataObject action = new ActionDataObject(row("a", "{\"extern\": \"0\", \"url\": \"https://a.test/\", \"pic\": \"p.png\"}"));
        assertFalse(action.getExternal());
        assertEquals("https://a.test/: p.png", action.toString());
        // A row without JSON reports not external instead of failing.
        assertFalse(new ActionDataObject(row("n", null)).getExternal());

        // a bad JSON is logged and leaves the plain values
        TabConfigDataObject broken = new TabConfigDataObject(row("b", "{not json"));
        assertNull(broken.getTitle());
        // The tag still comes from the k1 column even though the JSON could not be parsed.
        assertEquals("tag", broken.getTag());
        assertFalse(broken.hasTabIcon());
    }

    @Test
    public void votingSelectionAndSentAreStoredAndReadBack() {
        VotingDataObject voting = new VotingDataObject(row("v", "{\"txt\": \"Best song?\", \"active\": \"1\", \"multi_vote\": \"0\","
                + " \"answer\": [{\"nr\": \"1\", \"txt\": \"A\", \"selected\": \"1\"}, {\"nr\": \"2\", \"txt\": \"B\"}]}"));
        // The voting id comes from the i1 column, "42", not from the row id "v".
        assertEquals("42", voting.getVotingID());
        assertTrue(voting.isActive());
        assertFalse(voting.canSelectMultiple());
        assertTrue(voting.getAnswers().get(0).selected);

        // The new selection holds only answer B, so answer A, which the JSON marked as selected,
        // must come back unselected.
        voting.selectAnswer(Collections.singletonList(voting.getAnswers().get(1)));
        voting.setSent();

        // The raw query reads row "v" again from the "data" table, so the assertions below check
        // what selectAnswer and setSent actually stored.
        List<BaseDataObject> stored = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE id = 'v'", BaseDataObject.class);
        VotingDataObject read = new VotingDataObject(stored.get(0));
        assertFalse(read.getAnswers().get(0).selected);
        assertTrue(read.getAnswers().get(1).selected);
        assertTrue(read.isSent());
        assertEquals("Best song?", read.getQuestion());
    }
}
