/*
 * Exercises the app's SQLite store through DBHelper, one table family per test. The families are
 * questions with their answers and the user's answers, sync rows, the video and content caches,
 * pending payment rows, and per-user downloads. Builders create questions, answers, dashboard rows
 * and videos with fixed filler fields, so each test sets only the ids, categories and flags it
 * asserts on. Each test fills the store through DBHelper and reads it back through its getters,
 * with rows() counting raw table rows where no getter exposes them. The helper comes from the
 * shared getInstance, taken with the fixture's application before each test.
 */
package com.oblevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblevia.database.DBHelper;
import com.oblevia.models.Category;
import com.oblevia.models.MCQData;
import com.oblevia.models.McqDashboardModel;
import com.oblevia.models.SubjectMaterialResponse;
import com.oblevia.models.SyncData;
import com.oblevia.models.UserAnswerModel;
import com.oblevia.models.Video;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DBHelperTest extends AppFixture {
    /**
     * One Gson instance serves both for building answer models from JSON and for viewing cached
     * objects as JSON trees.
     */
    private static final Gson GSON = new Gson();
    private DBHelper db;

    @Before
    public void openStore() {
        db = DBHelper.getInstance(app);
    }

    /**
     * Every question carries the same filler text and timestamps; only the id, category, question
     * text and answers vary.
     */
    private static MCQData question(int id, int category, String text, MCQData.Answer... answers) {
        return new MCQData(id, 0, "", category, "Category " + category, text, "why", "ref", "", "2024-01-01 00:00:00",
                "2024-01-01 00:00:00", new ArrayList<>(Arrays.asList(answers)), 1, 1, 0);
    }

    private static MCQData.Answer answer(int id, int correct, String text) {
        // Answer is an inner class, so it needs an outer MCQData instance to be created.
        return new MCQData().new Answer(id, 0, "", text, correct, 0, 0);
    }

    private static MCQData.Answer answer(int id, int correct) {
        return answer(id, correct, "option " + id);
    }

    /**
     * Wraps one dashboard row in a mutable list, so callers can addAll further categories.
     */
    private static ArrayList<McqDashboardModel> dashboard(int category, int lock) {
        McqDashboardModel model = new McqDashboardModel(category, "Category " + category, 0, 0, 0, 0);
        model.isLock = lock;
        return new ArrayList<>(List.of(model));
    }

    private static List<Integer> ids(List<MCQData> questions) {
        // Sorts the ids so assertions do not depend on the order rows come back in.
        return questions.stream().map(MCQData::getQuestionId).sorted().collect(Collectors.toList());
    }

    private long rows(String table, String where) {
        // Counts raw rows through DatabaseUtils; a null where clause counts the whole table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where);
    }

    private static Video video(int id, int category, String hash, int free) {
        Video v = new Video();
        v.setVideoId(id);
        v.setCategoryId(category);
        v.setCategoryname("Videos " + category);
        v.setCategoryDescription("about " + category);
        v.setVideoname("Lecture " + id);
        v.setDescription("");
        v.setDuration("10:00");
        v.setHashcode(hash);
        v.setCreatedAt("2024-01-01");
        v.setIsFree(free);
        return v;
    }

    private void insertTransaction(String name) {
        db.insertTransaction(4, 7, "token", name, "Pune", "Maharashtra", 1f, "online", 365f, 999.5f, "ref", "", 4,
                "9876543210", "SAVE10");
    }

    @Test
    public void questionsAnswersAndCountsByCategory() {
        ArrayList<McqDashboardModel> models = dashboard(1, 1);
        models.addAll(dashboard(2, 0));
        MCQData q101 = question(101, 1, "Q one", answer(1011, 1), answer(1012, 0));
        MCQData q102 = question(102, 1, "Q two", answer(1021, 1), answer(1022, 0));
        MCQData q103 = question(103, 1, "Q three", answer(1031, 1), answer(1032, 0));
        db.insertQuestions(new ArrayList<>(List.of(q101, q102, q103,
                question(201, 2, "Q four", answer(2011, 1)))), models);

        db.insertUserAnswer(answer(1012, 0), 1, q101, 0, "");
        // the second answer rewrites the first one's row: q101 ends correct
        db.insertUserAnswer(answer(1011, 1), 2, q101, 1, "2030-01-01 00:00:00");
        // q102 gets its wrong answer through the first-time path, fed a server-style JSON answer
        // model instead of MCQData.
        db.insertUserAnswerFirstTime(new ArrayList<>(List.of(GSON.fromJson("{\"question_id\":102,\"answer_id\":1022,"
                + "\"question_image_id\":0,\"question_image_url\":\"\",\"category_id\":1,\"category_name\":\"Category 1\","
                + "\"answer\":\"option 1022\",\"is_correct\":0}", UserAnswerModel.class))));

        assertEquals(4, db.getQuestionCount());
        // The second argument selects a view of a category: 1 gives unanswered questions, 2
        // correctly answered ones and 3 wrongly answered ones, as the checks below show for q103,
        // q101 and q102.
        List<MCQData> unanswered = db.getQuestionData(1, 1);
        assertEquals(List.of(103), ids(unanswered));
        assertEquals("Q three", unanswered.get(0).getQuestion());
        assertEquals(List.of("option 1031", "option 1032"), unanswered.get(0).getAnswers().stream()
                .map(MCQData.Answer::getAnsweropt).collect(Collectors.toList()));
        assertEquals(List.of(101), ids(db.getQuestionData(1, 2)));
        assertEquals(List.of(102), ids(db.getQuestionData(1, 3)));
        assertEquals(List.of(201), ids(db.getQuestionData(2, 1)));
        // The counts read as attempted, incorrect, correct: category 1 has q101 right and q102
        // wrong, so 2, 1, 1; category 2 has nothing answered.
        assertArrayEquals(new int[]{2, 1, 1}, db.getQuestionCategoryCount(1));
        assertArrayEquals(new int[]{0, 0, 0}, db.getQuestionCategoryCount(2));

        List<McqDashboardModel> board = db.getDashboardData();
        assertEquals(2, board.size());
        McqDashboardModel first = board.get(0);
        assertEquals("Category 1", first.getCategoryName());
        // The dashboard row joins the stored lock flag with live counts: 3 questions, 2 attempted,
        // 1 incorrect, 1 correct.
        assertEquals(List.of(1, 3, 2, 1, 1), List.of(first.isLock, first.getTotalQuestion(), first.getAttempted(),
                first.getIncorrect(), first.getCorrect()));
        McqDashboardModel second = board.get(1);
        assertEquals(List.of(2, 0, 1, 0), List.of(second.getCategoryId(), second.isLock, second.getTotalQuestion(),
                second.getAttempted()));
    }

    @Test
    public void syncDataTakesAnswersAfterTheLastSyncWithTheirBookmarks() {
        MCQData q101 = question(101, 1, "Q one", answer(1011, 1));
        MCQData q102 = question(102, 1, "Q two", answer(1021, 0));
        db.insertQuestions(new ArrayList<>(List.of(q101, q102)), dashboard(1, 0));
        db.insertUserAnswer(answer(1011, 1), 1, q101, 1, "");
        // Marks the existing answer row with an old sync time, so only the answer given after it
        // falls inside the later window below.
        db.updateDateQuestion("2020-01-01 00:00:00");
        db.insertUserAnswer(answer(1021, 0), 1, q102, 0, "");
        // Bookmarking q102 in category 1 shows up as is_bookmarked 1 in its sync row.
        db.setBookMarks(1, 102);

        List<SyncData> since = db.getSyncData("2020-03-01 00:00:00");
        assertEquals(1, since.size());
        assertEquals(List.of(1, 102, 1021, 1), List.of(since.get(0).getCategoryId(), since.get(0).getQuestionId(),
                since.get(0).getAnswerId(), since.get(0).getIs_bookmarked()));
        // An empty threshold returns every answer row, here q101 and q102.
        List<SyncData> all = db.getSyncData("");
        assertEquals(2, all.size());
        assertEquals(List.of(101, 1011, 0), List.of(all.get(0).getQuestionId(), all.get(0).getAnswerId(),
                all.get(0).getIs_bookmarked()));

        // Moving one answer row to a far later time makes it the only row after a threshold set
        // just before that time.
        db.updateDateSingleQuestion("2030-01-01 00:00:00", 1, 101, 1011);
        List<SyncData> changed = db.getSyncData("2029-01-01 00:00:00");
        assertEquals(List.of(101), changed.stream().map(SyncData::getQuestionId).collect(Collectors.toList()));
    }

    @Test
    public void answerIdsRepeatedInOtherQuestionsDoNotCount() {
        // Answer ids 1 and 2 appear in both questions with opposite correctness; answering 2 on
        // q101 must be judged against q101's answers only.
        MCQData q101 = question(101, 1, "Q one", answer(1, 1), answer(2, 0));
        db.insertQuestions(new ArrayList<>(List.of(q101, question(102, 1, "Q two", answer(1, 0), answer(2, 1)))),
                dashboard(1, 0));

        db.insertUserAnswer(answer(2, 0), 1, q101, 0, "");

        // This gives 1 attempted, 1 incorrect, 0 correct; reading answer 2 as correct from q102
        // would swap the last two.
        assertArrayEquals(new int[]{1, 1, 0}, db.getQuestionCategoryCount(1));
        assertTrue(db.getQuestionData(1, 2).isEmpty());
        assertEquals(List.of(101), ids(db.getQuestionData(1, 3)));
    }

    @Test
    public void syncUpdatesAndInsertsQuestionsSetsLocksAndDeletes() {
        MCQData q101 = question(101, 1, "Q one", answer(1011, 1), answer(1012, 0));
        db.insertQuestions(new ArrayList<>(List.of(q101, question(102, 1, "Q two", answer(1021, 1)))), dashboard(1, 0));

        // The sync list leaves out q102, changes q101's text and one answer text, adds a third
        // answer to q101, and brings in new q103; q102 stays, so the count is 3.
        db.syncQuestions(new ArrayList<>(List.of(question(101, 1, "Q one changed", answer(1011, 1, "new text"),
                answer(1012, 0), answer(1013, 0)), question(103, 1, "Q three", answer(1031, 1)))), dashboard(1, 0));
        assertEquals(3, db.getQuestionCount());
        List<MCQData> open = db.getQuestionData(1, 1);
        assertEquals(List.of(101, 102, 103), ids(open));
        MCQData changed = open.stream().filter(q -> q.getQuestionId() == 101).findFirst().get();
        assertEquals("Q one changed", changed.getQuestion());
        assertEquals("new text", changed.getAnswers().get(0).getAnsweropt());
        assertEquals(3, changed.getAnswers().size());
        assertEquals(1, rows("ANSWERS_TABLE", "Q_ID = 103"));

        // syncQuestion with a locked dashboard row sets the lock on the dashboard and on all three
        // stored questions.
        db.syncQuestion(dashboard(1, 1));
        assertEquals(1, db.getDashboardData().get(0).isLock);
        assertEquals(3, rows("QUESTIONS_TABLE", "IS_LOCK = 1"));

        db.insertUserAnswer(answer(1011, 1), 1, q101, 1, "");
        // Deleting by string id removes the question's answers and the user's answer row, which
        // was the only sync row.
        db.deleteQuestion("101");
        assertEquals(2, db.getQuestionCount());
        assertEquals(0, rows("ANSWERS_TABLE", "Q_ID = 101"));
        assertTrue(db.getSyncData("").isEmpty());
        assertEquals(List.of(102, 103), ids(db.getQuestionData(1, 1)));
    }

    @Test
    public void videosCacheGroupsByCategoryAndKeepsThePosition() {
        Category anatomy = new Category();
        anatomy.setVideos(new ArrayList<>(List.of(video(11, 5, "a", 1), video(12, 5, "b", 1))));
        Category pharma = new Category();
        pharma.setVideos(new ArrayList<>(List.of(video(13, 6, "c", 0))));
        // Categories are rebuilt from the stored video rows, one per category id, in insertion
        // order; the type reads back as 1 for the category with free videos and 0 for the other.
        db.insertVideos(new ArrayList<>(List.of(anatomy, pharma)), 0);

        // Recording a position for video 12 marks it seen; the stored value reads back as the
        // whole number 42.
        db.updateVideoDuration(42.7, 12);

        List<Category> cached = db.getVideos();
        assertEquals(2, cached.size());
        // The category is read through its Gson form, by its serialized field names.
        JsonObject first = GSON.toJsonTree(cached.get(0)).getAsJsonObject();
        assertEquals(List.of(5, 1, 2), List.of(first.get("categoryId").getAsInt(), first.get("type").getAsInt(),
                first.getAsJsonArray("videos").size()));
        assertEquals("Videos 5", first.get("categoryname").getAsString());
        Video seen = cached.get(0).getVideos().get(1);
        assertEquals(List.of(12, 1), List.of(seen.getVideoId(), seen.getIs_seen()));
        assertEquals("b", seen.getHashcode());
        assertEquals(0, cached.get(0).getVideos().get(0).getIs_seen());
        JsonObject second = GSON.toJsonTree(cached.get(1)).getAsJsonObject();
        assertEquals(List.of(6, 0), List.of(second.get("categoryId").getAsInt(), second.get("type").getAsInt()));
        assertEquals("Lecture 13", cached.get(1).getVideos().get(0).getVideoname());
        assertEquals(42, db.getLastVideoDuration(12));
        // A video with no recorded position reads back 0.
        assertEquals(0, db.getLastVideoDuration(11));
    }

    @Test
    public void contentCacheGivesBackTheLastStoredReply() {
        // An empty content table gives null, not an empty reply.
        assertNull(db.getContent());
        db.insertContentTable(GSON.fromJson("{\"status\":1,\"message\":\"old\"}", SubjectMaterialResponse.class), 0);
        db.insertContentTable(GSON.fromJson("{\"status\":1,\"message\":\"new\"}", SubjectMaterialResponse.class), 1);

        // After two stores, the reply from the latest call comes back and serializes to the same
        // JSON.
        assertEquals("{\"status\":1,\"message\":\"new\"}", GSON.toJson(db.getContent()));
    }

    @Test
    public void transactionsAreStoredReadAndDeleted() {
        insertTransaction("Demo Student");
        insertTransaction("Second Student");

        assertEquals(2, db.getTransactionCount());
        try (Cursor rows = db.getTranscationData()) {
            // Rows come back with the first inserted one first; the fixed fields from
            // insertTransaction read back under their column names, the amount as 999.5.
            assertTrue(rows.moveToFirst());
            assertEquals("Demo Student", rows.getString(rows.getColumnIndexOrThrow("NAME")));
            assertEquals(7, rows.getInt(rows.getColumnIndexOrThrow("USER_ID")));
            assertEquals(999.5, rows.getDouble(rows.getColumnIndexOrThrow("AMOUNT")), 0);
            assertEquals("SAVE10", rows.getString(rows.getColumnIndexOrThrow("COUPON_ID")));
            assertEquals(4, rows.getInt(rows.getColumnIndexOrThrow("STATE_ID")));
        }
        db.deleteTransactionData();
        assertEquals(0, db.getTransactionCount());
    }

    @Test
    public void downloadedVideosGoFromRunningToFinishedPerUser() {
        // Downloads are kept per user id: two rows for user 7 and one for user 8, all inserted
        // with state 0.
        db.insertDownloadVideos(video(21, 5, "hash-a", 1), 0, 7);
        db.insertDownloadVideos(video(22, 5, "hash-b", 0), 0, 7);
        db.insertDownloadVideos(video(23, 5, "hash-c", 0), 0, 8);

        assertEquals(List.of("hash-a", "hash-b"), db.getDownloadingVideos(7).stream().map(Video::getHashcode)
                .collect(Collectors.toList()));
        // Rows still in state 0 count as downloading, not downloaded.
        assertTrue(db.getDownloadVideos(7).isEmpty());
        assertFalse(db.getIsVideoDownloaded("hash-a", 7));

        // State 2 moves hash-a for user 7 from the downloading list to the finished list, keeping
        // its video id and free flag.
        db.updateVideoDownload("hash-a", 2, 7);
        List<Video> done = db.getDownloadVideos(7);
        assertEquals(1, done.size());
        assertEquals(List.of(21, 2, 1), List.of(done.get(0).getVideoId(), done.get(0).isDownloading, done.get(0).getIsFree()));
        assertEquals("Lecture 21", done.get(0).getVideoname());
        assertEquals(List.of(22), db.getDownloadingVideos(7).stream().map(Video::getVideoId).collect(Collectors.toList()));
        assertTrue(db.getIsVideoDownloaded("hash-a", 7));
        assertFalse(db.getIsVideoDownloaded("hash-a", 8));
        // The count covers downloading and finished rows alike: user 7 has one of each, so 2.
        assertEquals(2, db.getDownloadedVideoCount(7));
        assertEquals(1, db.getDownloadedVideoCount(8));

        // Deleting by hash and user drops the row from both the count and the downloaded check.
        db.deleteDownloadedVideo("hash-a", 7);
        assertEquals(1, db.getDownloadedVideoCount(7));
        assertFalse(db.getIsVideoDownloaded("hash-a", 7));
    }

    @Test
    public void clearAllDataKeepsTransactionsAndDownloads() {
        MCQData q = question(101, 1, "Q one", answer(1011, 1));
        db.insertQuestions(new ArrayList<>(List.of(q)), dashboard(1, 0));
        db.insertUserAnswer(answer(1011, 1), 1, q, 1, "");
        Category category = new Category();
        category.setVideos(new ArrayList<>(List.of(video(11, 5, "a", 1))));
        db.insertVideos(new ArrayList<>(List.of(category)), 0);
        db.insertContentTable(GSON.fromJson("{\"status\":1,\"message\":\"m\"}", SubjectMaterialResponse.class), 0);
        insertTransaction("Demo Student");
        db.insertDownloadVideos(video(21, 5, "hash-a", 1), 0, 7);

        // clearAllData empties the question, answer, sync, video and content tables but leaves
        // payment rows and downloads.
        db.clearAllData();

        assertNull(db.getContent());
        assertTrue(db.getVideos().isEmpty());
        assertEquals(0, db.getQuestionCount());
        assertEquals(0, rows("ANSWERS_TABLE", null));
        assertTrue(db.getSyncData("").isEmpty());
        assertEquals(1, db.getTransactionCount());
        assertEquals(1, db.getDownloadedVideoCount(7));
    }
}
