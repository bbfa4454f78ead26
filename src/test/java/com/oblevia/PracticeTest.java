/*
 * Checks the practice screen's category list against the question bank the test server serves
 * after logIn. openPractice builds the screen and settles so the download has finished. category
 * reads the texts of a group's header row and first child row. answer writes a pick straight into
 * the local database, the way the question screen does. The tests cover the first download and
 * per-category counts, uploading and downloading answers again, a since-last-sync update west of
 * UTC, a session ended by a later logIn, locked and single-open groups, an empty bank and the
 * back-press prompt.
 */
package com.oblevia;

import static host.AppHost.nextScreen;
import static host.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.oblevia.activities.LockContentActivity;
import com.oblevia.activities.LoginActivity;
import com.oblevia.activities.PracticeActivity;
import com.oblevia.database.DBHelper;
import com.oblevia.models.MCQData;
import com.oblevia.models.SignUpResponse;
import com.oblevia.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PracticeTest extends AppFixture {

    private PracticeActivity openPractice() {
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        // Settling first lets the download and the list fill in before callers read them.
        settle();
        return practice;
    }

    /** The texts shown for a category: its group row, then its counts row. */
    private static List<String> category(PracticeActivity practice, int group) {
        ExpandableListView list = practice.findViewById(R.id.lvExpandable);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        // Both rows are built straight from the adapter with no view to reuse, so the counts row
        // can be read even while the group is collapsed.
        for (View row : new View[]{adapter.getGroupView(group, false, null, list),
                adapter.getChildView(group, 0, true, null, list)}) {
            for (int id : new int[]{R.id.txtCategoryName, R.id.txtLock, R.id.txtTotal, R.id.txtAttempted,
                    R.id.txtCorrect, R.id.txtIncorrect}) {
                TextView view = row.findViewById(id);
                // Missing or hidden fields are skipped. Anatomy therefore yields five texts with
                // no lock entry, while Pharmacology yields six, with "Locked" after its name.
                if (view != null && view.getVisibility() == View.VISIBLE)
                    texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Records the user's pick for the first unanswered question of the category, as the question screen does. */
    private static MCQData answer(int categoryId, boolean correctly) {
        DBHelper dbHelper = DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Takes only the first question returned, so two calls for the same category answer the
        // same question.
        MCQData question = dbHelper.getQuestionData(categoryId, 1).get(0);
        for (MCQData.Answer option : question.getAnswers()) {
            // With correctly true, the first option flagged 1 is stored. Otherwise it is the first
            // option with any other flag. If no option matches, nothing is stored.
            if ((option.getIsCorrect() == 1) == correctly) {
                dbHelper.insertUserAnswer(option, 1, question, option.getIsCorrect(), "");
                break;
            }
        }
        return question;
    }

    @Test
    public void firstOpenDownloadsTheBankAndListsEachCategoryWithItsCounts() throws Exception {
        logIn();
        PracticeActivity practice = openPractice();

        // Seven questions in all: 3 in Anatomy, 2 in Physiology and 2 in Pharmacology.
        assertEquals(7, DBHelper.getInstance(app).getQuestionCount());
        assertEquals(List.of("Anatomy", "3", "Attempted: 0", "Correct: 0", "Incorrect: 0"), category(practice, 0));
        assertEquals(List.of("Pharmacology", "Locked", "2", "Attempted: 0", "Correct: 0", "Incorrect: 0"),
                category(practice, 2));
    }

    @Test
    public void syncUploadsAnswersAndALaterDownloadBringsThemBack() throws Exception {
        logIn();
        PracticeActivity practice = openPractice();
        MCQData answered = answer(1, true);
        answer(2, false);

        click(practice, R.id.imgSerach);

        Map<Integer, Integer> uploaded = server.answersOf(user().getUserId());
        // One right answer in category 1 and one wrong answer in category 2 both reach the server.
        assertEquals(2, uploaded.size());
        assertTrue(uploaded.containsKey(answered.getQuestionId()));
        assertEquals(List.of("Anatomy", "3", "Attempted: 1", "Correct: 1", "Incorrect: 0"), category(practice, 0));
        // Emptying the local database and reopening forces a fresh download, so Physiology's
        // single incorrect attempt can only come from the server's copy.
        DBHelper.getInstance(app).clearAllData();
        practice = openPractice();
        assertEquals(List.of("Physiology", "2", "Attempted: 1", "Correct: 0", "Incorrect: 1"), category(practice, 1));
    }

    @Test
    public void syncSinceTheLastSyncAppliesChangedAndDeletedQuestionsWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone sits behind UTC. The second sync must still pick up the change and the deletion
        // made after the first sync. finally restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            logIn();
            PracticeActivity practice = openPractice();
            click(practice, R.id.imgSerach);
            server.changeQuestion(1, "Which bone is longest?");
            server.deleteQuestion(2);

            click(practice, R.id.imgSerach);

            List<MCQData> anatomy = DBHelper.getInstance(app).getQuestionData(1, 1);
            // Deleting question 2 takes Anatomy from 3 questions to 2, and question 1, first in
            // the list, carries the new text.
            assertEquals(2, anatomy.size());
            assertEquals("Which bone is longest?", anatomy.get(0).getQuestion());
            assertEquals("2", category(practice, 0).get(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void firstDownloadOfASessionEndedElsewhereSignsOut() throws Exception {
        logIn();
        // Keeps the first session's data. The second logIn replaces it, and writing the old data
        // back leaves the app holding the session that logIn ended.
        SignUpResponse.SignUpData ended = user();
        logIn();
        SharedPreferenceUtil.setUserData(app, "user_data", ended);

        openPractice();

        assertTrue(nextScreen() instanceof LoginActivity);
        assertNull(user());
    }

    @Test
    public void lockedCategoryOpensTheLockScreenForAFreeUserAndOneGroupStaysOpen() throws Exception {
        logIn();
        PracticeActivity practice = openPractice();
        ExpandableListView list = practice.findViewById(R.id.lvExpandable);

        // Opening group 1 closes group 0, so only one group stays open.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // Group 2 is the locked Pharmacology category. It stays closed and the lock screen opens
        // instead.
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(2));
        assertTrue(nextScreen() instanceof LockContentActivity);
    }

    @Test
    public void emptyBankShowsNotAvailable() throws Exception {
        // Removing questions 1 to 7 empties the seven-question bank before the first download.
        for (int question = 1; question <= 7; question++)
            server.deleteQuestion(question);
        logIn();

        PracticeActivity practice = openPractice();

        assertEquals(View.VISIBLE, practice.findViewById(R.id.tvNotAvailable).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.lvExpandable).getVisibility());
    }

    @Test
    public void firstBackAsksForASecondTap() throws Exception {
        logIn();
        PracticeActivity practice = openPractice();

        practice.onBackPressed();

        assertEquals("Double tap to exit", alert(practice));
        assertFalse(practice.isFinishing());
    }
}
