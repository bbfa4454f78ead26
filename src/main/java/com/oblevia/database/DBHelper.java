/*
 * Keeps the app's local SQLite store: cached video categories, one JSON content blob,
 * multiple-choice questions with their answers, the user's recorded choices, payment records and
 * per-user download state. Every method goes through getInstance's shared helper to reach the
 * database, runs its SQL, and maps rows to or from the model classes. Questions enter through
 * insertQuestions or syncQuestions and are read back per category by getQuestionData.
 * getDashboardData summarises them, with attempt counts that join USER_ANSWERS_TABLE to
 * ANSWERS_TABLE on both Q_ID and ANSWER_ID. User answers carry a created_at text time, which
 * getSyncData filters on and the updateDate methods rewrite. Download rows move between
 * IS_DOWNLOADING values 1 and 2 through insertDownloadVideos and updateVideoDownload.
 */
package com.oblevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.oblevia.models.Category;
import com.oblevia.models.MCQData;
import com.oblevia.models.McqDashboardModel;
import com.oblevia.models.SubjectMaterialResponse;
import com.oblevia.models.SyncData;
import com.oblevia.models.UserAnswerModel;
import com.oblevia.models.Video;

import java.util.ArrayList;

/**
 * Extending SQLiteOpenHelper means the schema below is built the first time a database is
 * requested, and onUpgrade runs when the version passed to the constructor is higher than the one
 * stored in the file.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static String TAG = "DBHelper";
    /**
     * Cached instance handed out by getInstance; it starts null and is filled on the first call.
     */
    public static DBHelper dbHelper;


    /**
     * Opens the named database file at schema version 4; raising that number makes the framework
     * call onUpgrade on the next open.
     */
    public DBHelper(Context context) {
        super(context, "RADIOLOGYMASTERCLASS_DB", null, 4);
    }

    /**
     * synchronized so two threads calling at once still create only one helper. The application
     * context is passed on instead of the caller's, so a short-lived context handed in here is not
     * kept alive by the static field.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null)
            dbHelper = new DBHelper(context.getApplicationContext());
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // VIDEOS_TABLE has no key or unique column, so each insertVideos call appends rows, and
        // getVideos regroups them into categories by CATEGORY_ID.
        db.execSQL("CREATE TABLE IF NOT EXISTS VIDEOS_TABLE(CATEGORY_ID INTEGER, TYPE INTEGER, CATEGORY_NAME TEXT," +
                " CATEGORY_DESCRIPTION TEXT, VIDEOS_ID TEXT, SORT INTEGER, VIDEOS_NAME TEXT, DESCRIPTION TEXT," +
                " DURATION TEXT, HASHCODE TEXT, CREATED_DATE TEXT, IS_SEEN INTEGER, PUSH_DURATION TEXT, LAST_CALLED LONG )");
        // CONTENT_TABLE stores the whole subject material as one JSON string per row; getContent
        // reads it back and getLastCreatedContent reads LAST_CALLED.
        db.execSQL("CREATE TABLE IF NOT EXISTS CONTENT_TABLE(SUBJECT_ID INTEGER, CONTENT TEXT, LAST_CALLED LONG )");


        // Q_ID is the question's own id and has no unique constraint; the AUTOINCREMENT _ID only
        // numbers rows. IS_LOCK is written onto every question of a category, so getDashboardData
        // can read it from any row of the group.
        db.execSQL("CREATE TABLE IF NOT EXISTS QUESTIONS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Q_ID INTEGER, IMAGE_ID INTEGER, IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, " +
                "QUESTION TEXT, EXPLANATION TEXT, REFERENCE TEXT, REFERENCE_URL TEXT, CREATED_AT TEXT, " +
                "UPDATED_AT TEXT, QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, QUESTION_IS_BOOKMARKED INTEGER, IS_LOCK INTEGER, USER_SELECTION INTEGER, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // Answers are identified by Q_ID together with ANSWER_ID, and the counting and filtering
        // queries join user answers on both.
        db.execSQL("CREATE TABLE IF NOT EXISTS ANSWERS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER," +
                " IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER, CREATED_AT TEXT, UPDATED_AT TEXT, QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // One row per recorded choice. created_at defaults to SQLite's CURRENT_TIMESTAMP, UTC text
        // of the form YYYY-MM-DD HH:MM:SS, whose fields sort in the same order as time;
        // getSyncData relies on that when it compares it as a string.
        db.execSQL("CREATE TABLE IF NOT EXISTS USER_ANSWERS_TABLE(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER, " +

                "IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER," +
                " CORRECT_ID INTEGER, USER_SELECTION INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP)");

        // Payment records written by insertTransaction; TOTALHRS, ACCESS and AMOUNT are TEXT
        // columns even though they receive floating-point values.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_TRANSACTION(_ID INTEGER PRIMARY KEY AUTOINCREMENT, APP_ID INTEGER, USER_ID INTEGER, " +
                "SERVICE_TOKEN TEXT, NAME TEXT, CITY TEXT, STATE TEXT, TOTALHRS TEXT, MODE TEXT, ACCESS TEXT," +
                " AMOUNT TEXT, REFERENCE_ TEXT, COMMENTS TEXT, STATE_ID INTEGER, PHONE TEXT, COUPON_ID TEXT, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)");

        // Download rows are scoped by USER_ID and looked up by HASH. IS_DOWNLOADING holds the
        // state that the query methods filter on: 1 is set on insert and 2 is only reached through
        // updateVideoDownload.
        db.execSQL("CREATE TABLE IF NOT EXISTS VIDEO_DOWNLOAD_TABLE(VIDEOS_ID INTEGER, USER_ID INTEGER, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT," +
                " CATEGORY_DESCRIPTION TEXT, SORT INTEGER, VIDEO_NAME TEXT, DESCRIPTION TEXT," +
                " DURATIONSTR TEXT, CREATED_AT TEXT, HASH TEXT, PUSH_DURATION DOUBLE, DURATION DOUBLE, " +
                "ISFREE INTEGER, IS_DOWNLOADING INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS QUESTIONS_TABLE");
        onCreate(sqLiteDatabase);
    }

    /**
     * Empties the five question and content tables with separate statements outside a transaction,
     * so a failure partway leaves the earlier tables already cleared. TABLE_TRANSACTION and
     * VIDEO_DOWNLOAD_TABLE are not touched. Closing the shared database at the end is undone by
     * the next getReadableDatabase or getWritableDatabase call, which reopens it.
     */
    public void clearAllData() {

        String clearContent = "delete from CONTENT_TABLE";
        String clearVideos = "delete from VIDEOS_TABLE";
        String clearQuestions = "delete from QUESTIONS_TABLE";
        String clearAnswers = "delete from ANSWERS_TABLE";
        String clearUserAnswers = "delete from USER_ANSWERS_TABLE";
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.execSQL(clearContent);
        sqLiteDatabase.execSQL(clearVideos);
        sqLiteDatabase.execSQL(clearQuestions);
        sqLiteDatabase.execSQL(clearAnswers);
        sqLiteDatabase.execSQL(clearUserAnswers);
        sqLiteDatabase.close();

    }


    /**
     * Counts every question row across all categories. A Q_ID stored twice counts twice.
     */
    public long getQuestionCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE");
        return count;
    }


    /**
     * categoryId is an int concatenated into the WHERE text, so it needs no quoting; this is the
     * per-category total shown on the dashboard.
     */
    public long getTotalCategoryQuestion(int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE", "CATEGORY_ID = " + categoryId);
        return count;
    }

    /**
     * Builds one dashboard entry per category present in QUESTIONS_TABLE. For each category it
     * runs two more queries, a row count and the attempt counts, so the number of queries grows
     * with the number of categories.
     */
    public ArrayList<McqDashboardModel> getDashboardData() {
        ArrayList<McqDashboardModel> list = new ArrayList<>();
        // With GROUP BY, SQLite takes CATEGORY_NAME and IS_LOCK from one row of each group. That
        // is enough because insertQuestions and syncQuestion give every question in a category the
        // same lock value.
        String category_selection = "SELECT CATEGORY_ID,CATEGORY_NAME,IS_LOCK from QUESTIONS_TABLE GROUP BY CATEGORY_ID";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(category_selection, null);
        while (cursor.moveToNext()) {
            int categoryId = cursor.getInt(0);
            String categoryName = cursor.getString(1);
            // IS_LOCK is found by name while the first two columns are read by position; both
            // match the SELECT list above.
            int islock = cursor.getInt(cursor.getColumnIndex("IS_LOCK"));
            int totalQuestion = (int) getTotalCategoryQuestion(categoryId);
            // count holds total attempted, incorrect and correct in that order, and the
            // constructor receives them in the same order. For example, three recorded choices
            // whose stored answers have IS_CORRECT 1, 0 and 1 give {3, 1, 2}.
            int count[] = getQuestionCategoryCount(categoryId);
            McqDashboardModel mcqDashboardModel = new McqDashboardModel(categoryId, categoryName, totalQuestion, count[0], count[1], count[2]);
            mcqDashboardModel.isLock = islock;
            list.add(mcqDashboardModel);
        }
        cursor.close();
        return list;
    }

    // mcqType: 1 = not yet answered, 2 = answered correctly, 3 = answered incorrectly
    public ArrayList<MCQData> getQuestionData(int category_id, int mcqType) {
        // Exactly one of the three branches below assigns the cursor, so mcqType must be 1, 2 or 3
        // for the loop to have something to read. Every branch also restricts rows to category_id.
        ArrayList<MCQData> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        if (mcqType == 1) {
            // Type 1 drops a question as soon as it has any USER_ANSWERS_TABLE row in any
            // category. Questions seeded by insertUserAnswerFirstTime are therefore not listed as
            // unanswered. The query text is logged at error level.
            String All_QUESTIONS = "SELECT  * FROM QUESTIONS_TABLE where Q_ID  NOT IN (SELECT Q_ID  from USER_ANSWERS_TABLE )" + " AND CATEGORY_ID=" + category_id;
            Log.e("Query", All_QUESTIONS);
            cursor = db.rawQuery(All_QUESTIONS, null);
        }
        if (mcqType == 2) {

            // Type 2 keeps questions where some recorded choice matches an ANSWERS_TABLE row with
            // IS_CORRECT=1. Filtering on the joined column makes the LEFT JOIN act as an inner
            // join. Correctness comes from the stored answer key, not from
            // USER_ANSWERS_TABLE.IS_CORRECT. IN lists each question once, but a question with both
            // a right and a wrong recorded choice appears in type 2 and in type 3.
            String COR_QUESTIONS = "SELECT  * FROM QUESTIONS_TABLE where Q_ID  IN (SELECT USER_ANSWERS_TABLE.Q_ID   from USER_ANSWERS_TABLE LEFT JOIN ANSWERS_TABLE ON ANSWERS_TABLE.ANSWER_ID=USER_ANSWERS_TABLE.ANSWER_ID AND ANSWERS_TABLE.Q_ID=USER_ANSWERS_TABLE.Q_ID where ANSWERS_TABLE.IS_CORRECT=1 )" + " AND CATEGORY_ID=" + category_id;
            cursor = db.rawQuery(COR_QUESTIONS, null);
        }

        if (mcqType == 3) {
            // Mirror of type 2 with IS_CORRECT=0. Choices whose ANSWER_ID has no stored answer
            // fall into neither list.
            String INCOR_QUESTIONS = "SELECT  * FROM QUESTIONS_TABLE where Q_ID  IN (SELECT USER_ANSWERS_TABLE.Q_ID   from USER_ANSWERS_TABLE LEFT JOIN ANSWERS_TABLE ON ANSWERS_TABLE.ANSWER_ID=USER_ANSWERS_TABLE.ANSWER_ID AND ANSWERS_TABLE.Q_ID=USER_ANSWERS_TABLE.Q_ID where ANSWERS_TABLE.IS_CORRECT=0 )" + " AND CATEGORY_ID=" + category_id;

            cursor = db.rawQuery(INCOR_QUESTIONS, null);
        }
        while (cursor.moveToNext()) {
            int qid = cursor.getInt(cursor.getColumnIndex("Q_ID"));
            int questionId_imageId = cursor.getInt(cursor.getColumnIndex("IMAGE_ID"));
            String questionId_imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
            int questionId_categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
            String questionId_categoryname = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
            String questionId_question = cursor.getString(cursor.getColumnIndex("QUESTION"));
            String questionId_explanation = cursor.getString(cursor.getColumnIndex("EXPLANATION"));
            String questionId_reference = cursor.getString(cursor.getColumnIndex("REFERENCE"));
            String questionId_referenceurl = cursor.getString(cursor.getColumnIndex("REFERENCE_URL"));
            // CREATED_AT is read with getLong and turned back into text with String.valueOf when
            // the MCQData is built, so the model receives the column's numeric reading as a
            // string.
            long questionId_createdAt = cursor.getLong(cursor.getColumnIndex("CREATED_AT"));
            String questionId_updatedAt = cursor.getString(cursor.getColumnIndex("UPDATED_AT"));
            ArrayList<MCQData.Answer> answerList = new ArrayList<>();
            int questionType = cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE"));
            int questionIsSynch = cursor.getInt(cursor.getColumnIndex("QUESTION_IS_SYNCHRONIZE"));
            int questionIsBookMark = cursor.getInt(cursor.getColumnIndex("QUESTION_IS_BOOKMARKED"));

            // A second query per question collects its answers by Q_ID alone. If the same Q_ID was
            // inserted twice, its answers come back twice.
            String ANS_QUERY = "SELECT  * FROM ANSWERS_TABLE where Q_ID=" + qid;
            Cursor answerCursor = db.rawQuery(ANS_QUERY, null);
            // An exception while reading answers is printed, and the answers read so far are kept.
            // The question is still added, possibly with a partial answer list.
            try {
                while (answerCursor.moveToNext()) {
                    int ansId = answerCursor.getInt(answerCursor.getColumnIndex("ANSWER_ID"));
                    int answer_imageId = answerCursor.getInt(answerCursor.getColumnIndex("IMAGE_ID"));
                    String answer_imageUrl = answerCursor.getString(answerCursor.getColumnIndex("IMAGE_URL"));
                    String answer_answeropt = answerCursor.getString(answerCursor.getColumnIndex("ANSWER_TEXT"));
                    int answer_isCorrect = answerCursor.getInt(answerCursor.getColumnIndex("IS_CORRECT"));
                    // Answer timestamps are read with getInt and widened to long, matching the
                    // bindLong used when insertQuestions stored them.
                    long answer_createdAt = answerCursor.getInt(answerCursor.getColumnIndex("CREATED_AT"));
                    long answer_updatedAt = answerCursor.getInt(answerCursor.getColumnIndex("UPDATED_AT"));
                    // Answer is an inner class of MCQData, so each one needs an outer instance; a
                    // new empty MCQData is created just to construct it.
                    answerList.add(new MCQData().new Answer(ansId, answer_imageId, answer_imageUrl, answer_answeropt, answer_isCorrect, answer_createdAt, answer_updatedAt));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            answerCursor.close();
            list.add(new MCQData(qid, questionId_imageId, questionId_imageUrl, questionId_categoryId, questionId_categoryname, questionId_question, questionId_explanation, questionId_reference, questionId_referenceurl, String.valueOf(questionId_createdAt), questionId_updatedAt, answerList, questionType, questionIsSynch, questionIsBookMark));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one SyncData per recorded choice, each paired with the bookmark flag of its
     * question.
     */
    public ArrayList<SyncData> getSyncData(String lastupdate) {
        ArrayList<SyncData> list = new ArrayList<>();
        String sql_query;
        String[] args;
        // A null or empty lastupdate returns every row. Otherwise only rows with created_at
        // strictly later are returned, compared as text, so lastupdate must use the same
        // YYYY-MM-DD HH:MM:SS form. For example, after updateDateQuestion(t) sets every row to t,
        // a call with t returns nothing until a newer choice is recorded.
        if (!TextUtils.isEmpty(lastupdate)) {
            sql_query = "SELECT UAT.*, QT.QUESTION_IS_BOOKMARKED from USER_ANSWERS_TABLE as UAT LEFT JOIN QUESTIONS_TABLE as QT on UAT.Q_ID = QT.Q_ID where UAT.created_at" + ">?";
            args = new String[]{lastupdate};
        } else {
            // The LEFT JOIN keeps choices whose question row is gone; their QUESTION_IS_BOOKMARKED
            // is then NULL.
            sql_query = "SELECT UAT.*, QT.QUESTION_IS_BOOKMARKED from USER_ANSWERS_TABLE as UAT LEFT JOIN QUESTIONS_TABLE as QT on UAT.Q_ID = QT.Q_ID";
            args = null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql_query, args);
        while (cursor.moveToNext()) {
            // UAT.* supplies Q_ID, CATEGORY_ID and ANSWER_ID, and QT adds only the bookmark
            // column, so each name lookup resolves to a single column.
            int category_id = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
            int question_id = cursor.getInt(cursor.getColumnIndex("Q_ID"));
            int ans_id = cursor.getInt(cursor.getColumnIndex("ANSWER_ID"));
            int is_bookmark = cursor.getInt(cursor.getColumnIndex("QUESTION_IS_BOOKMARKED"));
            list.add(new SyncData(category_id, question_id, is_bookmark, ans_id));
        }
        cursor.close();
        return list;
    }

    /**
     * Bulk insert of questions and their answers in one transaction, with each statement compiled
     * once and rebound per row. It does not check for an existing Q_ID: calling it twice with the
     * same question stores two question rows and two sets of answers. syncQuestions is the method
     * that checks.
     */
    public void insertQuestions(ArrayList<MCQData> questionsAnswersArrayList,ArrayList<McqDashboardModel> dashboardModelArrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Nothing is committed until setTransactionSuccessful and endTransaction run at the end,
        // so all rows appear together.
        db.beginTransactionNonExclusive();

        String QUESTIONS = "INSERT INTO QUESTIONS_TABLE"
                + " (Q_ID,IMAGE_ID," +
                "IMAGE_URL,CATEGORY_ID," +
                "CATEGORY_NAME,QUESTION," +
                "EXPLANATION,REFERENCE," +
                "REFERENCE_URL,CREATED_AT," +
                "UPDATED_AT,QUESTION_TYPE," +
                "QUESTION_IS_SYNCHRONIZE," +
                "QUESTION_IS_BOOKMARKED,USER_SELECTION,IS_LOCK"
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


        String ANSWER = "INSERT INTO ANSWERS_TABLE"
                + " (Q_ID,ANSWER_ID," +
                "IMAGE_ID,IMAGE_URL," +
                "CATEGORY_ID,CATEGORY_NAME," +
                "ANSWER_TEXT,IS_CORRECT," +
                "CREATED_AT,UPDATED_AT," +
                "QUESTION_TYPE,QUESTION_IS_SYNCHRONIZE" +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";


        SQLiteStatement statement = db.compileStatement(QUESTIONS);
        SQLiteStatement answersStatement = db.compileStatement(ANSWER);
        for (int i = 0; i < questionsAnswersArrayList.size(); i++) {
            MCQData data=questionsAnswersArrayList.get(i);
            // take the lock state from the matching dashboard category
            for (McqDashboardModel dashboardModel:dashboardModelArrayList){
                if (data.getCategoryId()==dashboardModel.getCategoryId()){
                    data.is_Lock = dashboardModel.isLock;
                    break;
                }
            }

            // bindString throws IllegalArgumentException on null, so every text field of the
            // question and its answers must be set. Such an exception leaves the method before the
            // transaction is marked successful.
            statement.bindLong(1, questionsAnswersArrayList.get(i).getQuestionId());
            statement.bindLong(2, questionsAnswersArrayList.get(i).getImageId());
            statement.bindString(3, questionsAnswersArrayList.get(i).getImageUrl());
            statement.bindLong(4, questionsAnswersArrayList.get(i).getCategoryId());
            statement.bindString(5, questionsAnswersArrayList.get(i).getCategoryname());
            statement.bindString(6, questionsAnswersArrayList.get(i).getQuestion());
            statement.bindString(7, questionsAnswersArrayList.get(i).getExplanation());
            statement.bindString(8, questionsAnswersArrayList.get(i).getReference());
            statement.bindString(9, questionsAnswersArrayList.get(i).getReferenceurl());
            statement.bindString(10, questionsAnswersArrayList.get(i).getCreatedAt());
            statement.bindString(11, questionsAnswersArrayList.get(i).getUpdatedAt());
            statement.bindLong(12, questionsAnswersArrayList.get(i).getQuestion_type());
            statement.bindLong(13, questionsAnswersArrayList.get(i).getIs_synchronize());
            statement.bindLong(14, questionsAnswersArrayList.get(i).getIs_bookmarked());
            // USER_SELECTION starts at -1 for every question inserted here.
            statement.bindLong(15,-1);
            statement.bindLong(16,data.is_Lock);
            for (int j = 0; j < questionsAnswersArrayList.get(i).getAnswers().size(); j++) {
                MCQData.Answer answer=questionsAnswersArrayList.get(i).getAnswers().get(j);
                // Each answer row copies its question's id, category, type and sync flag. This
                // lets getQuestionCategoryCount filter answers by category without joining
                // QUESTIONS_TABLE.
                answersStatement.bindLong(1, data.getQuestionId());
                answersStatement.bindLong(2, answer.getAnswerId());
                answersStatement.bindLong(3,answer.getImageId());
                answersStatement.bindString(4, answer.getImageUrl());
                answersStatement.bindLong(5, data.getCategoryId());
                answersStatement.bindString(6, data.getCategoryname());
                answersStatement.bindString(7, answer.getAnsweropt());
                answersStatement.bindLong(8, answer.getIsCorrect());
                answersStatement.bindLong(9, answer.getCreatedAt());
                answersStatement.bindLong(10, answer.getUpdatedAt());
                answersStatement.bindLong(11, data.getQuestion_type());
                answersStatement.bindLong(12,data.getIs_synchronize());

                answersStatement.execute();
                // clearBindings resets all parameters to NULL, so no value from the previous
                // answer carries into the next one.
                answersStatement.clearBindings();
            }

            // The question row is written after its answers. No foreign keys link the tables, so
            // the order within the transaction has no effect.
            statement.execute();
            statement.clearBindings();

        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Each question is updated when a row with its Q_ID already exists and inserted otherwise. Its
     * answers are updated, or inserted when the question had no answer with that id. IS_LOCK is
     * taken from the MCQData as given. Newly inserted questions get no USER_SELECTION value, unlike
     * insertQuestions.
     */
    public void syncQuestions(ArrayList<MCQData> questionsAnswersArrayList, ArrayList<McqDashboardModel> dashboardModelArrayList) {
        // All updates and inserts below share one transaction and commit together at the end.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        String QUESTIONS = "INSERT INTO QUESTIONS_TABLE"
                + " (Q_ID,IMAGE_ID," +
                "IMAGE_URL,CATEGORY_ID," +
                "CATEGORY_NAME,QUESTION," +
                "EXPLANATION,REFERENCE," +
                "REFERENCE_URL,CREATED_AT," +
                "UPDATED_AT,QUESTION_TYPE," +
                "QUESTION_IS_SYNCHRONIZE," +
                "QUESTION_IS_BOOKMARKED,IS_LOCK"
                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


      // Parameters 1 to 16 set the columns and 17 to 18 select the row. The WHERE uses the
      // incoming category id together with Q_ID, and USER_SELECTION is put back to -1 on every
      // update.
      String QUESTIONS_UPDATE = "UPDATE QUESTIONS_TABLE SET "
                + "Q_ID=?, " +
                "IMAGE_ID=?, " +
                "IMAGE_URL=?, " +
                "CATEGORY_ID=?, "  +
                "CATEGORY_NAME=?, " +
                "QUESTION=?, " +
                "EXPLANATION=?, " +
                "REFERENCE=?, " +
                "REFERENCE_URL=?, " +
                "CREATED_AT=?, " +
                "UPDATED_AT=?, " +
                "QUESTION_TYPE=?, " +
                "QUESTION_IS_SYNCHRONIZE=?, "
                        + "QUESTION_IS_BOOKMARKED=?, "
                        + "IS_LOCK=?, "
                        + "USER_SELECTION=?  WHERE "
                + "CATEGORY_ID=? AND "
                        + "Q_ID=? ";
        // Same twelve columns in the same order as the update below, which is what lets the loop
        // bind either statement with one block.
        String ANSWERS = "INSERT INTO ANSWERS_TABLE"
                + " (Q_ID," +
                "ANSWER_ID," +
                "IMAGE_ID," +
                "IMAGE_URL," +
                "CATEGORY_ID," +
                "CATEGORY_NAME," +
                "ANSWER_TEXT," +
                "IS_CORRECT," +
                "CREATED_AT," +
                "UPDATED_AT," +
                "QUESTION_TYPE," +
                "QUESTION_IS_SYNCHRONIZE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

        // Parameters 1 to 12 set the columns and 13 to 15 select the row by category, question and
        // answer id.
        String ANSWERS_UPDATE = "UPDATE ANSWERS_TABLE SET " +
                "Q_ID=?, " +
                "ANSWER_ID=?, " +
                "IMAGE_ID=?, " +
                "IMAGE_URL=?, " +
                "CATEGORY_ID=?, " +
                "CATEGORY_NAME=?, " +
                "ANSWER_TEXT=?, " +
                "IS_CORRECT=?, " +
                "CREATED_AT=?, " +
                "UPDATED_AT=?, " +
                "QUESTION_TYPE=?, " +
                "QUESTION_IS_SYNCHRONIZE=? WHERE " +
                "CATEGORY_ID=? AND " +
                "Q_ID=? AND " +
                "ANSWER_ID=? ";



        SQLiteStatement statement = db.compileStatement(QUESTIONS);
        SQLiteStatement updateStatement = db.compileStatement(QUESTIONS_UPDATE);

        SQLiteStatement answersStatement = db.compileStatement(ANSWERS);
        SQLiteStatement updateAnswersStatement = db.compileStatement(ANSWERS_UPDATE);

        for (int i = 0; i < questionsAnswersArrayList.size(); i++) {
            MCQData data = questionsAnswersArrayList.get(i);

            // Existence is checked by Q_ID alone, in any category. The result decides update or
            // insert for the question. On the update path its answers are then checked one by one.
            long isQuestionExists = DatabaseUtils.queryNumEntries(db, "QUESTIONS_TABLE", "Q_ID = " + data.getQuestionId());
            if (isQuestionExists > 0) {
                updateStatement.bindLong(1, data.getQuestionId());
                updateStatement.bindLong(2, data.getImageId());
                updateStatement.bindString(3, data.getImageUrl());
                updateStatement.bindLong(4, data.getCategoryId());
                updateStatement.bindString(5, data.getCategoryname());
                updateStatement.bindString(6, data.getQuestion());
                updateStatement.bindString(7, data.getExplanation());
                updateStatement.bindString(8, data.getReference());
                updateStatement.bindString(9, data.getReferenceurl());
                updateStatement.bindString(10, data.getCreatedAt());
                updateStatement.bindString(11, data.getUpdatedAt());
                updateStatement.bindLong(12, data.getQuestion_type());
                updateStatement.bindLong(13, data.getIs_synchronize());
                updateStatement.bindLong(14, data.getIs_bookmarked());
                updateStatement.bindLong(15,data.is_Lock);
                // Each synced existing question gets USER_SELECTION -1 again.
                updateStatement.bindLong(16, -1);



                updateStatement.bindLong(17,data.getCategoryId());
                updateStatement.bindLong(18,data.getQuestionId());


                for (int j = 0; j < questionsAnswersArrayList.get(i).getAnswers().size(); j++) {
                    MCQData.Answer answer=questionsAnswersArrayList.get(i).getAnswers().get(j);
                    // An answer the question did not have yet is inserted; the insert takes the
                    // same first 12 parameters as the update.
                    boolean isNewAnswer = DatabaseUtils.queryNumEntries(db, "ANSWERS_TABLE", "Q_ID=? AND ANSWER_ID=?",
                            new String[]{String.valueOf(data.getQuestionId()), String.valueOf(answer.getAnswerId())}) == 0;
                    // Both statements take the same values at positions 1 to 12, so the shared
                    // binds below serve either one. Only the update needs the extra positions 13
                    // to 15.
                    SQLiteStatement answerStatement = isNewAnswer ? answersStatement : updateAnswersStatement;
                    answerStatement.bindLong(1, data.getQuestionId());
                    answerStatement.bindLong(2, answer.getAnswerId());
                    answerStatement.bindLong(3,answer.getImageId());
                    answerStatement.bindString(4, answer.getImageUrl());
                    answerStatement.bindLong(5, data.getCategoryId());
                    answerStatement.bindString(6, data.getCategoryname());
                    answerStatement.bindString(7, answer.getAnsweropt());
                    answerStatement.bindLong(8, answer.getIsCorrect());
                    answerStatement.bindLong(9, answer.getCreatedAt());
                    answerStatement.bindLong(10, answer.getUpdatedAt());
                    answerStatement.bindLong(11, data.getQuestion_type());
                    answerStatement.bindLong(12,data.getIs_synchronize());
                    if (!isNewAnswer) {
                        updateAnswersStatement.bindLong(13,data.getCategoryId());
                        updateAnswersStatement.bindLong(14,data.getQuestionId());
                        updateAnswersStatement.bindLong(15,answer.getAnswerId());
                    }

                    // Answers are written before the question's own update, inside the same
                    // transaction.
                    answerStatement.execute();
                    answerStatement.clearBindings();
                }

                updateStatement.execute();
                updateStatement.clearBindings();

            } else {
                // No row has this Q_ID, so the question and all its answers are inserted without
                // any per-answer check.
                statement.bindLong(1, data.getQuestionId());
                statement.bindLong(2, data.getImageId());
                statement.bindString(3, data.getImageUrl());
                statement.bindLong(4, data.getCategoryId());
                statement.bindString(5, data.getCategoryname());
                statement.bindString(6, data.getQuestion());
                statement.bindString(7, data.getExplanation());
                statement.bindString(8, data.getReference());
                statement.bindString(9, data.getReferenceurl());
                statement.bindString(10, data.getCreatedAt());
                statement.bindString(11, data.getUpdatedAt());
                statement.bindLong(12, data.getQuestion_type());
                statement.bindLong(13, data.getIs_synchronize());
                statement.bindLong(14, data.getIs_bookmarked());
                statement.bindLong(15,data.is_Lock);

                for (int j = 0; j < questionsAnswersArrayList.get(i).getAnswers().size(); j++) {
                    MCQData.Answer answer=questionsAnswersArrayList.get(i).getAnswers().get(j);
                    answersStatement.bindLong(1, data.getQuestionId());
                    answersStatement.bindLong(2, answer.getAnswerId());
                    answersStatement.bindLong(3,answer.getImageId());
                    answersStatement.bindString(4, answer.getImageUrl());
                    answersStatement.bindLong(5, data.getCategoryId());
                    answersStatement.bindString(6, data.getCategoryname());
                    answersStatement.bindString(7, answer.getAnsweropt());
                    answersStatement.bindLong(8, answer.getIsCorrect());
                    answersStatement.bindLong(9, answer.getCreatedAt());
                    answersStatement.bindLong(10, answer.getUpdatedAt());
                    answersStatement.bindLong(11, data.getQuestion_type());
                    answersStatement.bindLong(12,data.getIs_synchronize());

                    answersStatement.execute();
                    answersStatement.clearBindings();
                }

                statement.execute();
                statement.clearBindings();

            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * For each dashboard entry, writes its isLock onto every question row of that category. Each
     * update commits on its own because there is no transaction. getReadableDatabase returns the
     * same writable database as getWritableDatabase unless the database can only be opened
     * read-only.
     */
    public void syncQuestion(ArrayList<McqDashboardModel> mcqDashboardModelArrayList) {

        for (McqDashboardModel mcqDashboardModel:mcqDashboardModelArrayList) {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IS_LOCK",mcqDashboardModel.isLock);
            sqLiteDatabase.update("QUESTIONS_TABLE", contentValues, "CATEGORY_ID=?", new String[]{String.valueOf(mcqDashboardModel.getCategoryId())});
        }
    }

    /**
     * Returns {total attempted, incorrect, correct} for one category, as consumed by
     * getDashboardData.
     */
    public int[] getQuestionCategoryCount(int category_id) {
        // The read runs inside a transaction whose end is in finally. setTransactionSuccessful is
        // reached only if reading the row did not throw.
        SQLiteDatabase db = this.getWritableDatabase();
        int[] cat_count_arry = new int[3];
        db.beginTransaction();
        // Joining on both Q_ID and ANSWER_ID finds the stored answer the user chose. The WHERE on
        // a.CATEGORY_ID drops choices with no matching answer. COUNT of a CASE counts only
        // non-null results, so a row whose IS_CORRECT is neither 0 nor 1 adds to the total only.
        String COUNT_SQL_QUERY = "SELECT COUNT(aqu._ID) AS total_attempted, COUNT(CASE WHEN a.IS_CORRECT = 0 THEN 1 END) AS incorrect_attempted, COUNT(CASE WHEN a.IS_CORRECT = 1 THEN 1 END) AS correct_attempted" +
                " FROM USER_ANSWERS_TABLE AS aqu LEFT JOIN ANSWERS_TABLE AS a ON a.ANSWER_ID = aqu.ANSWER_ID AND a.Q_ID = aqu.Q_ID  WHERE a.CATEGORY_ID = " + category_id;
        Cursor cursor = db.rawQuery(COUNT_SQL_QUERY, null);
        try {
            // An aggregate query without GROUP BY yields exactly one row, so the loop runs once. A
            // category with no matched choices gives {0, 0, 0}.
            while (cursor.moveToNext()) {
                cat_count_arry[0] = cursor.getInt(cursor.getColumnIndex("total_attempted"));
                cat_count_arry[1] = cursor.getInt(cursor.getColumnIndex("incorrect_attempted"));
                cat_count_arry[2] = cursor.getInt(cursor.getColumnIndex("correct_attempted"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            db.endTransaction();
        }

        // The cursor is closed after the transaction ends; its row was already copied into the
        // array.
        cursor.close();

        return cat_count_arry;

    }

    /**
     * relaseSelectionState 1 adds a new USER_ANSWERS_TABLE row, and any other value rewrites the
     * existing rows of the question. isCorrect is stored as passed, but the dashboard counts and
     * the type 2 and type 3 lists use ANSWERS_TABLE.IS_CORRECT of the chosen ANSWER_ID instead.
     */
    public void insertUserAnswer(MCQData.Answer answer, int relaseSelectionState, MCQData mcqData, int isCorrect, String datetime) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();

        if (relaseSelectionState == 1) {
            // On this path datetime is not used. created_at takes its CURRENT_TIMESTAMP default,
            // so the row is UTC-stamped at insert.
            String INSERT_USER_ANSWERS_TABLE = "INSERT INTO USER_ANSWERS_TABLE (Q_ID,ANSWER_ID," +
                    "IMAGE_ID,IMAGE_URL" +
                    ",CATEGORY_ID,CATEGORY_NAME,ANSWER_TEXT,IS_CORRECT," +
                    "CORRECT_ID," +
                    "USER_SELECTION," +
                    "QUESTION_IS_SYNCHRONIZE) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement ansStatement = db.compileStatement(INSERT_USER_ANSWERS_TABLE);
            ansStatement.bindLong(1, mcqData.getQuestionId());
            ansStatement.bindLong(2, answer.getAnswerId());
            ansStatement.bindLong(3, answer.getImageId());
            ansStatement.bindString(4, answer.getImageUrl());
            ansStatement.bindLong(5, mcqData.getCategoryId());
            ansStatement.bindString(6, mcqData.getCategoryname());
            ansStatement.bindString(7, answer.getAnsweropt());
            ansStatement.bindLong(8, isCorrect);
            // CORRECT_ID and USER_SELECTION both receive answer.getUserSelection(), here and in
            // the update below.
            ansStatement.bindLong(9, answer.getUserSelection());
            ansStatement.bindLong(10, answer.getUserSelection());
            ansStatement.bindLong(11, mcqData.getIs_synchronize());
            ansStatement.execute();
            ansStatement.clearBindings();
        } else {
            // The update matches every choice row with this category and question, so all of them
            // take the new answer and created_at=datetime. If none exist, nothing is written. The
            // new created_at makes getSyncData report these rows whenever lastupdate is earlier
            // than datetime.
            String UPDATE_USER_ANSWERS_TABLE =
                    "UPDATE USER_ANSWERS_TABLE" +
                            " SET Q_ID=?, ANSWER_ID=?, " +
                            "IMAGE_ID=?, IMAGE_URL=?, CATEGORY_ID=?, " +
                            "CATEGORY_NAME=?, ANSWER_TEXT=?, " +
                            "IS_CORRECT=?, CORRECT_ID=?, " +
                            "USER_SELECTION=?,  created_at =?, " +

                            "QUESTION_IS_SYNCHRONIZE=? WHERE " +
                            "CATEGORY_ID=?  AND Q_ID=?  ";

            SQLiteStatement updateStatement = db.compileStatement(UPDATE_USER_ANSWERS_TABLE);
            updateStatement.bindLong(1, mcqData.getQuestionId());
            updateStatement.bindLong(2, answer.getAnswerId());
            updateStatement.bindLong(3, answer.getImageId());
            updateStatement.bindString(4, answer.getImageUrl());
            updateStatement.bindLong(5, mcqData.getCategoryId());
            updateStatement.bindString(6, mcqData.getCategoryname());
            updateStatement.bindString(7, answer.getAnsweropt());
            updateStatement.bindLong(8, isCorrect);
            updateStatement.bindLong(9, answer.getUserSelection());
            updateStatement.bindLong(10, answer.getUserSelection());
            updateStatement.bindString(11, datetime);
            updateStatement.bindLong(12, mcqData.getIs_synchronize());
            updateStatement.bindLong(13, mcqData.getCategoryId());
            updateStatement.bindLong(14, mcqData.getQuestionId());

            updateStatement.execute();
            updateStatement.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Seeds USER_ANSWERS_TABLE from a list in one transaction, one row per model. The image fields
     * come from the question image getters, and CORRECT_ID, USER_SELECTION and
     * QUESTION_IS_SYNCHRONIZE are fixed at 0. These rows count as attempts in
     * getQuestionCategoryCount and remove their questions from getQuestionData type 1.
     */
    public void insertUserAnswerFirstTime(ArrayList<UserAnswerModel> userAnswerModelArrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        String INSERT_DEFAULT_USER_ANSWERS_TABLE = "INSERT INTO USER_ANSWERS_TABLE (Q_ID,ANSWER_ID," +
                "IMAGE_ID,IMAGE_URL,CATEGORY_ID," +
                "CATEGORY_NAME,ANSWER_TEXT,IS_CORRECT," +
                "CORRECT_ID,USER_SELECTION,QUESTION_IS_SYNCHRONIZE) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(INSERT_DEFAULT_USER_ANSWERS_TABLE);

        for (int i = 0; i < userAnswerModelArrayList.size(); i++) {
            UserAnswerModel data = userAnswerModelArrayList.get(i);
            statement.bindLong(1, data.getQuestionId());
            statement.bindLong(2, data.getAnswerId());
            statement.bindLong(3, data.getQuestionImageId());
            statement.bindString(4, data.getQuestionImageUrl());
            statement.bindLong(5, data.getCategoryId());
            statement.bindString(6, data.getCategoryname());
            statement.bindString(7, data.getAnsweropt());
            statement.bindLong(8, data.getIsCorrect());
            statement.bindLong(9, 0);
            statement.bindLong(10, 0);
            statement.bindLong(11, 0);
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Appends every video of every category in one transaction, without removing earlier rows.
     * Each row repeats its category's name and description, which getVideos later turns back into
     * Category objects.
     */
    public void insertVideos(ArrayList<Category> category, long LAST_CALLED) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        String query = "INSERT INTO VIDEOS_TABLE (CATEGORY_ID,TYPE,CATEGORY_NAME,CATEGORY_DESCRIPTION,VIDEOS_ID,SORT,VIDEOS_NAME," +
                "DESCRIPTION,DURATION,HASHCODE,CREATED_DATE,IS_SEEN,PUSH_DURATION,LAST_CALLED) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(query);
        for (int i = 0; i < category.size(); i++) {
            for (int j = 0; j < category.get(i).getVideos().size(); j++) {
                Video listData = category.get(i).getVideos().get(j);
                statement.bindLong(1, listData.getCategoryId());
                // The TYPE column receives the video's isFree value. getVideos reads TYPE back as
                // both the category type and the video's isFree.
                statement.bindLong(2, listData.getIsFree());
                statement.bindString(3, listData.getCategoryname());
                statement.bindString(4, listData.getCategoryDescription());
                // VIDEOS_ID is a TEXT column, so under SQLite's text affinity the bound long is
                // stored as its decimal text.
                statement.bindLong(5, listData.getVideoId());
                statement.bindLong(6, listData.getSort());
                statement.bindString(7, listData.getVideoname());
                statement.bindString(8, listData.getDescription());
                statement.bindString(9, listData.getDuration());
                statement.bindString(10, listData.getHashcode());
                statement.bindString(11, listData.getCreatedAt());
                statement.bindLong(12, listData.getIs_seen());
                statement.bindDouble(13, listData.getPush_duration());
                // LAST_CALLED comes from each video, one value per row.
                statement.bindLong(14, listData.getLast_called());
                statement.execute();
                statement.clearBindings();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Serialises the response with Gson and appends a row. isCreateOrUpdate is stored as
     * SUBJECT_ID, and LAST_CALLED is left unset. Repeated calls add rows rather than replace the
     * old one; getContent reads the last row it sees.
     */
    public void insertContentTable(SubjectMaterialResponse subjectMaterialResponse, int isCreateOrUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        String jsonData = gson.toJson(subjectMaterialResponse);
        ContentValues contentValues = new ContentValues();
        contentValues.put("SUBJECT_ID", isCreateOrUpdate);
        contentValues.put("CONTENT", jsonData);
        db.insert("CONTENT_TABLE", null, contentValues);
    }


    /**
     * Rebuilds categories from flat rows. Rows of one category are grouped only while they arrive
     * one after another in cursor order: ids 3, 3, 5 give two categories holding two videos and
     * one video.
     */
    public ArrayList<Category> getVideos() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEOS_TABLE", null);
        ArrayList<Video> videosList = null;
        ArrayList<Category> categoryList = new ArrayList<>();
        // Starting at -1 makes the first row open a category, as long as no stored CATEGORY_ID is
        // -1.
        int categoryId = -1;
        while (cursor.moveToNext()) {
            Video listData = null;

            // a new category starts whenever the category id changes between rows
            if (cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")) != categoryId) {
                // The first row of a category both creates the Category and fills the Video that
                // becomes its first entry through the add after the branch.
                listData = new Video();
                videosList = new ArrayList<>();
                Category category = new Category();
                categoryId = cursor.getInt(cursor.getColumnIndex("CATEGORY_ID"));
                category.setCategoryId(categoryId);
                category.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                category.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                listData.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
                listData.setIsFree(cursor.getInt(cursor.getColumnIndex("TYPE")));
                listData.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                listData.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                listData.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
                listData.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
                listData.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEOS_NAME")));
                listData.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                listData.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                listData.setHashcode(cursor.getString(cursor.getColumnIndex("HASHCODE")));
                listData.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_DATE")));
                listData.setIs_seen(cursor.getInt(cursor.getColumnIndex("IS_SEEN")));
                // PUSH_DURATION is read with getInt, so only its integer part reaches the Video.
                listData.setPush_duration(cursor.getInt(cursor.getColumnIndex("PUSH_DURATION")));
                listData.setLast_called(cursor.getLong(cursor.getColumnIndex("LAST_CALLED")));
                // The category keeps a reference to the same list that later rows are added to, so
                // videos added after this line still end up in it.
                category.setVideos(videosList);
                categoryList.add(category);
            } else {
                listData = new Video();
                listData.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
                listData.setIsFree(cursor.getInt(cursor.getColumnIndex("TYPE")));
                listData.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
                listData.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
                listData.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
                listData.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
                listData.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEOS_NAME")));
                listData.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                listData.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                listData.setHashcode(cursor.getString(cursor.getColumnIndex("HASHCODE")));
                listData.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_DATE")));
                listData.setIs_seen(cursor.getInt(cursor.getColumnIndex("IS_SEEN")));
                listData.setPush_duration(cursor.getInt(cursor.getColumnIndex("PUSH_DURATION")));
                listData.setLast_called(cursor.getLong(cursor.getColumnIndex("LAST_CALLED")));

            }
            // Both branches reach this line, so each row adds exactly one Video to the current
            // category's list.
            videosList.add(listData);
        }
        cursor.close();
        return categoryList;
    }

    /**
     * Scans all rows and keeps the CONTENT of the last one in cursor order, then decodes it with
     * Gson. Returns null when the table is empty or that content is blank.
     */
    public SubjectMaterialResponse getContent() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM CONTENT_TABLE", null);
        String contentData = null;
        while (cursor.moveToNext()) {

            contentData = cursor.getString(cursor.getColumnIndex("CONTENT"));

        }
        cursor.close();
        if (contentData != null && contentData.trim().length() > 0) {
            Gson gson = new Gson();
            SubjectMaterialResponse subjectMaterialResponse = gson.fromJson(contentData, SubjectMaterialResponse.class);
            return subjectMaterialResponse;
        }
        return null;
    }

    /**
     * Returns LAST_CALLED of the last row scanned, or 0 when the table has no rows.
     */
    public long getLastCreatedContent() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT LAST_CALLED FROM CONTENT_TABLE", null);
        long contentLastrecord = 0;
        while (cursor.moveToNext()) {
            contentLastrecord = cursor.getLong(cursor.getColumnIndex("LAST_CALLED"));
        }
        cursor.close();
        return contentLastrecord;
    }

    /**
     * Returns PUSH_DURATION of the last row with this VIDEOS_ID, read as a long, or 0 when the id
     * is not found.
     */
    public long getLastVideoDuration(int videoId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT PUSH_DURATION FROM VIDEOS_TABLE WHERE VIDEOS_ID = " + videoId, null);
        long contentLastrecord = 0;
        while (cursor.moveToNext()) {
            contentLastrecord = cursor.getLong(cursor.getColumnIndex("PUSH_DURATION"));
        }
        cursor.close();
        return contentLastrecord;
    }

    /**
     * Stores the playback position and sets IS_SEEN to 1 on every row with this VIDEOS_ID.
     */
    public void updateVideoDuration(double PUSH_DURATION, int VIDEOS_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("PUSH_DURATION", PUSH_DURATION);
        contentValues.put("IS_SEEN", 1);
        db.update("VIDEOS_TABLE", contentValues, "VIDEOS_ID = " + VIDEOS_ID, null);

    }

    /**
     * Removes every cached video and closes the shared database; the next call to
     * getReadableDatabase or getWritableDatabase reopens it.
     */
    public void deleteVideo() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("VIDEOS_TABLE", null, null);
        db.close();
    }

    /**
     * Removes a question, its answers and the user's choices for it. The three deletes are not in
     * a transaction, so each commits on its own. q_id is bound as an argument rather than
     * concatenated.
     */
    public void deleteQuestion(String q_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("QUESTIONS_TABLE", "Q_ID = ?", new String[]{q_id});
        db.delete("ANSWERS_TABLE", "Q_ID = ?", new String[]{q_id});
        db.delete("USER_ANSWERS_TABLE", "Q_ID = ?", new String[]{q_id});
    }

    /**
     * Closes the shared database after counting, like deleteVideo; later calls reopen it.
     */
    public long getVideoCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "VIDEOS_TABLE");
        db.close();
        return count;
    }

    /**
     * Sets the flag on every question row with this Q_ID, and getSyncData reports the new value on
     * the next sync.
     */
    public void setBookMarks(int bookMarks, int q_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("QUESTION_IS_BOOKMARKED", bookMarks);
        db.update("QUESTIONS_TABLE", contentValues, "Q_ID = " + q_id, null);
    }

    /**
     * Sets created_at on every choice row. A later getSyncData(datetime) then returns nothing
     * until newer choices are recorded.
     */
    public void updateDateQuestion(String datetime) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("created_at", datetime);
        db.update("USER_ANSWERS_TABLE", contentValues, null, null);
    }

    /**
     * Narrower form of updateDateQuestion: only rows matching the category, question and answer
     * ids get the new created_at.
     */
    public void updateDateSingleQuestion(String datetime, int categoryId, int qId, int ansid) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("created_at", datetime);
        db.update("USER_ANSWERS_TABLE", contentValues, "CATEGORY_ID=? AND Q_ID=? AND ANSWER_ID=?",
                new String[]{String.valueOf(categoryId), String.valueOf(qId), String.valueOf(ansid)});
    }

    /**
     * One payment record per call, in its own transaction. totalHrs, access and amount go through
     * bindDouble into TEXT columns, where text affinity stores their text form. cName is stored in
     * COUPON_ID. Every String argument must be non-null for bindString.
     */
    public void insertTransaction(int appId, int userId, String service_token, String name, String city, String state, float totalHrs, String mode, float access, float amount, String refrence, String comment, int stateId, String phone, String cName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        String insertTransaction = "INSERT INTO TABLE_TRANSACTION (APP_ID,USER_ID,SERVICE_TOKEN,NAME,CITY,STATE,TOTALHRS,MODE," +
                "ACCESS,AMOUNT,REFERENCE_,COMMENTS,STATE_ID,PHONE,COUPON_ID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(insertTransaction);
        statement.bindLong(1, appId);
        statement.bindLong(2, userId);
        statement.bindString(3, service_token);
        statement.bindString(4, name);
        statement.bindString(5, city);
        statement.bindString(6, state);
        statement.bindDouble(7, totalHrs);
        statement.bindString(8, mode);
        statement.bindDouble(9, access);
        statement.bindDouble(10, amount);
        statement.bindString(11, refrence);
        statement.bindString(12, comment);
        statement.bindLong(13, stateId);
        statement.bindString(14, phone);
        statement.bindString(15, cName);
        statement.execute();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns an open cursor over all payment rows; the caller owns it and must close it.
     */
    public Cursor getTranscationData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from TABLE_TRANSACTION", null);
        return cursor;
    }

    public long getTransactionCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        long getTotalRecord = DatabaseUtils.queryNumEntries(db, "TABLE_TRANSACTION");
        return getTotalRecord;
    }

    /**
     * Deletes every payment record, for example once getTranscationData has been read and its rows
     * handled.
     */
    public void deleteTransactionData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_TRANSACTION", null, null);
    }

    /**
     * Adds a row in state 1 for this user. There is no duplicate check, so inserting the same hash
     * twice gives two rows, and later updates and deletes by hash act on both. The DURATION column
     * is not written.
     */
    public void insertDownloadVideos(Video video, long LAST_CALLED, int USER_ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("VIDEOS_ID", video.getVideoId());
        contentValues.put("USER_ID", USER_ID);
        contentValues.put("CATEGORY_ID", video.getCategoryId());
        contentValues.put("CATEGORY_NAME", video.getCategoryname());
        contentValues.put("CATEGORY_DESCRIPTION", video.getCategoryDescription());
        contentValues.put("SORT", video.getSort());
        contentValues.put("VIDEO_NAME", video.getVideoname());
        contentValues.put("DESCRIPTION", video.getDescription());
        contentValues.put("DURATIONSTR", video.getDuration());
        contentValues.put("CREATED_AT", video.getCreatedAt());
        contentValues.put("HASH", video.getHashcode());
        contentValues.put("PUSH_DURATION", video.getPush_duration());
        contentValues.put("IS_DOWNLOADING", 1);
        contentValues.put("ISFREE", video.getIsFree());
        db.insert("VIDEO_DOWNLOAD_TABLE", null, contentValues);
    }

    /**
     * Lists only this user's rows in state 2, the value updateVideoDownload sets after insert.
     */
    public ArrayList<Video> getDownloadVideos(int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =2 AND USER_ID =?", new String[]{String.valueOf(USER_ID)});
        ArrayList<Video> videoArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoArrayList.add(video);
        }
        cursor.close();
        return videoArrayList;

    }

    /**
     * IS_DOWNLOADING >= 1 includes rows in state 1 and in state 2 for the user.
     */
    public ArrayList<Video> getTotalDownloadVideos(int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING >=1 AND USER_ID =?", new String[]{String.valueOf(USER_ID)});
        ArrayList<Video> videoArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));

            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoArrayList.add(video);
        }
        cursor.close();
        return videoArrayList;

    }

    /**
     * Lists only this user's rows still in state 1, the value set by insertDownloadVideos.
     */
    public ArrayList<Video> getDownloadingVideos(int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =1 AND USER_ID =?", new String[]{String.valueOf(USER_ID)});
        ArrayList<Video> videoArrayList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Video video = new Video();
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
            videoArrayList.add(video);
        }
        cursor.close();
        return videoArrayList;

    }

    /**
     * Always returns a Video: an empty one when no row matches, and the last matching row's fields
     * when several match.
     */
    public Video getDownloadedVideoId(String hashCode, int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE HASH =? AND USER_ID =?", new String[]{hashCode, String.valueOf(USER_ID)});
        Video video = new Video();
        while (cursor.moveToNext()) {
            video.setVideoId(cursor.getInt(cursor.getColumnIndex("VIDEOS_ID")));
            video.setCategoryId(cursor.getInt(cursor.getColumnIndex("CATEGORY_ID")));
            video.setCategoryname(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
            video.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CATEGORY_DESCRIPTION")));
            video.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));
            video.setVideoname(cursor.getString(cursor.getColumnIndex("VIDEO_NAME")));
            video.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            video.setDuration(cursor.getString(cursor.getColumnIndex("DURATIONSTR")));
            video.setCreatedAt(cursor.getString(cursor.getColumnIndex("CREATED_AT")));
            video.setHashcode(cursor.getString(cursor.getColumnIndex("HASH")));
            video.setPush_duration(cursor.getLong(cursor.getColumnIndex("PUSH_DURATION")));
            video.setIsFree(cursor.getInt(cursor.getColumnIndex("ISFREE")));
            video.isDownloading = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADING"));
        }
        cursor.close();
        return video;

    }

    /**
     * True when at least one state 2 row exists for this hash and user.
     */
    public boolean getIsVideoDownloaded(String hashCode, int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =2 AND HASH =? AND USER_ID =?", new String[]{hashCode, String.valueOf(USER_ID)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * True when at least one state 1 row exists for this hash and user.
     */
    public boolean getIsVideoDownloading(String hashCode, int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE IS_DOWNLOADING =1 AND HASH =?" + "AND USER_ID =?", new String[]{hashCode, String.valueOf(USER_ID)});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Counts all of this user's download rows, whatever their state.
     */
    public int getDownloadedVideoCount(int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM VIDEO_DOWNLOAD_TABLE WHERE USER_ID =?", new String[]{String.valueOf(USER_ID)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes every row with this hash for the user, whatever its state.
     */
    public void deleteDownloadedVideo(String hashCode, int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("VIDEO_DOWNLOAD_TABLE", "HASH=? AND USER_ID=?", new String[]{hashCode, String.valueOf(USER_ID)});
    }

    /**
     * Sets the state on every row with this hash for the user. For example, passing 2 moves a row
     * from getDownloadingVideos to getDownloadVideos, and getIsVideoDownloaded then returns true.
     */
    public void updateVideoDownload(String hashCode, int downloaded, int USER_ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IS_DOWNLOADING", downloaded);
        db.update("VIDEO_DOWNLOAD_TABLE", contentValues, "HASH=? AND USER_ID=?", new String[]{hashCode, String.valueOf(USER_ID)});
    }
}
