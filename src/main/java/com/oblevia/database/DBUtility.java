/*
 * Holds the names and schema used by the app's local SQLite database: the database file name,
 * seven table names, one CREATE TABLE IF NOT EXISTS statement per table, and string constants for
 * column names. Each CREATE string is built by concatenating a table-name constant with a literal
 * column list, so the table constant and the column list must agree. The column constants
 * duplicate names written inside those literals, so renaming a column means changing both the
 * CREATE string and the matching constant, or queries will name a column the table lacks. Some
 * column constants are shared by several tables, such as CATEGORY_ID and Q_ID.
 */
package com.oblevia.database;

public class DBUtility {

    /**
     * Changing this name makes the app open a different database file, so rows stored under the
     * old name are no longer read.
     */
    public static final String DATABASE_NAME = "RADIOLOGYMASTERCLASS_DB";

    ///////////////////////////    TABLE NAMES      /////////////
    public static final String TABLE_QUESTIONS = "QUESTIONS_TABLE";
    public static final String TABLE_ANSWERS = "ANSWERS_TABLE";
    public static final String TABLE_USER_ANSWERS = "USER_ANSWERS_TABLE";
    public static final String TABLE_CONTENT = "CONTENT_TABLE";
    public static final String TABLE_VIDEOS = "VIDEOS_TABLE";
    public static final String TABLE_VIDEO_DOWNLOAD = "VIDEO_DOWNLOAD_TABLE";
    public static final String TABLE_TRANSACTION = "TABLE_TRANSACTION";

    /**
     * IF NOT EXISTS lets this run on every open without error, but it never alters an existing
     * table, so new columns added here do not reach installs that already have the table.
     */
    public static final String CREATE_QUESTION_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_QUESTIONS +
                    "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, IMAGE_ID INTEGER, IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, QUESTION TEXT, EXPLANATION TEXT, " +
                    "REFERENCE TEXT, REFERENCE_URL TEXT, CREATED_AT TEXT, UPDATED_AT TEXT, QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, QUESTION_IS_BOOKMARKED INTEGER, IS_LOCK INTEGER, " +
                    "USER_SELECTION INTEGER, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)";

    /**
     * Answers point to their question through Q_ID; no foreign key is declared, so nothing stops
     * an answer row whose Q_ID matches no question.
     */
    public static final String CREATE_ANSWER_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_ANSWERS +
                    "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER, IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER, CREATED_AT TEXT, UPDATED_AT TEXT, QUESTION_TYPE INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, " +
                    "INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)";

    /**
     * This table spells its timestamp column created_at in lower case; SQLite compares column
     * names without case, so the CREATED_AT constant still names it.
     */
    public static final String CREATE_USER_ANSWER_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_USER_ANSWERS +
                    "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Q_ID INTEGER, ANSWER_ID INTEGER, IMAGE_ID INTEGER, IMAGE_URL TEXT, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, ANSWER_TEXT TEXT, IS_CORRECT INTEGER, CORRECT_ID INTEGER," +
                    " USER_SELECTION INTEGER, QUESTION_IS_SYNCHRONIZE INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP)";


    /**
     * No primary key or unique constraint is declared, so inserting the same SUBJECT_ID twice
     * stores two rows. LAST_CALLED is typed LONG, which SQLite gives NUMERIC affinity, and whole
     * numbers are kept as integers.
     */
    public static final String CREATE_CONTENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTENT + "(SUBJECT_ID INTEGER, CONTENT TEXT, LAST_CALLED LONG )";

    /**
     * VIDEOS_ID is TEXT here but INTEGER in the download table, so a value read from one table may
     * need converting before it is matched against the other.
     */
    public static final String CREATE_VIDEOS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEOS + "(CATEGORY_ID INTEGER, TYPE INTEGER, CATEGORY_NAME TEXT, CATEGORY_DESCRIPTION TEXT, VIDEOS_ID TEXT, SORT INTEGER, VIDEOS_NAME TEXT, DESCRIPTION TEXT, DURATION TEXT, HASHCODE TEXT, CREATED_DATE TEXT, IS_SEEN INTEGER, PUSH_DURATION TEXT, LAST_CALLED LONG )";

    /**
     * The table name and its constant share the same text, TABLE_TRANSACTION. REFERENCE_ has a
     * trailing underscore and is a separate column from REFERENCE in the questions table.
     */
    public static final String CREATE_TRANSACTION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRANSACTION + "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, APP_ID INTEGER, USER_ID INTEGER, SERVICE_TOKEN TEXT, NAME TEXT, CITY TEXT, STATE TEXT, TOTALHRS TEXT, MODE TEXT, ACCESS TEXT, AMOUNT TEXT, REFERENCE_ TEXT, COMMENTS TEXT, STATE_ID INTEGER, PHONE TEXT, COUPON_ID TEXT, INSERTED_AT DATETIME DEFAULT CURRENT_TIMESTAMP)";

    /**
     * PUSH_DURATION and DURATION are DOUBLE here, which SQLite stores as REAL, while the videos
     * table keeps both as TEXT.
     */
    public static final String CREATE_DOWNLOAD_VIDEO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO_DOWNLOAD + "(VIDEOS_ID INTEGER, USER_ID INTEGER, CATEGORY_ID INTEGER, CATEGORY_NAME TEXT, CATEGORY_DESCRIPTION TEXT, SORT INTEGER, " +
            "VIDEO_NAME TEXT, DESCRIPTION TEXT, DURATIONSTR TEXT, CREATED_AT TEXT, HASH TEXT, PUSH_DURATION DOUBLE, DURATION DOUBLE," +
            " ISFREE INTEGER, IS_DOWNLOADING INTEGER )";


    /**
     * Column-name constants, used as keys when building or reading rows; each value is the column
     * name written in the CREATE strings above.
     */
    public static final String Q_ID = "Q_ID";
    public static final String IMAGE_ID = "IMAGE_ID";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String ANSWER_TEXT = "ANSWER_TEXT";
    public static final String IS_CORRECT = "IS_CORRECT";
    public static final String CREATED_AT = "CREATED_AT";
    public static final String UPDATED_AT = "UPDATED_AT";
    public static final String USER_SELECTION = "USER_SELECTION";
    public static final String EXPLANATION = "EXPLANATION";
    public static final String REFERENCE = "REFERENCE";
    public static final String REFERENCE_URL = "REFERENCE_URL";
    public static final String INSERTED_AT = "INSERTED_AT";
    public static final String _ID = "_ID";
    public static final String ANSWER_ID = "ANSWER_ID";
    public static final String FACULTY_ID = "FACULTY_ID";
    public static final String FACULTY_NAME = "FACULTY_NAME";
    public static final String QUESTION = "QUESTION";
    public static final String QUESTION_TYPE = "QUESTION_TYPE";
    public static final String QUESTION_IS_SYNCHRONIZE = "QUESTION_IS_SYNCHRONIZE";

    public static final String QUESTION_IS_BOOKMARKED = "QUESTION_IS_BOOKMARKED";
    public static final String IS_LOCK = "IS_LOCK";

    public static final String CORRECT_ID = "CORRECT_ID";
    public static final String LAST_CALLED = "LAST_CALLED";
    public static final String SUBJECT_NAME = "SUBJECT_NAME";
    public static final String SUBJECT_ID = "SUBJECT_ID";
    public static final String CONTENT = "CONTENT";

    public static final String CATEGORY_DESCRIPTION = "CATEGORY_DESCRIPTION";
    public static final String VIDEOS_NAME = "VIDEOS_NAME";
    public static final String TYPE = "TYPE";
    public static final String VIDEOS_ID = "VIDEOS_ID";
    public static final String SORT = "SORT";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String DURATION = "DURATION";
    public static final String HASHCODE = "HASHCODE";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String IS_SEEN = "IS_SEEN";
    public static final String PUSH_DURATION = "PUSH_DURATION";
    public static final String ISPURCHASEDSUBJECT = "ISPURCHASEDSUBJECT";
    public static final String USER_ID = "USER_ID";
    public static final String COUPON_ID = "COUPON_ID";
    public static final String APP_ID = "APP_ID";
    public static final String SERVICE_TOKEN = "SERVICE_TOKEN";
    public static final String PHONE = "PHONE";
    public static final String NAME = "NAME";
    public static final String TOTALHRS = "TOTALHRS";
    public static final String MODE = "MODE";
    public static final String ACCESS = "ACCESS";
    public static final String AMOUNT = "AMOUNT";
    public static final String REFERENCE_ = "REFERENCE_";
    public static final String COMMENTS = "COMMENTS";
    public static final String STATE_ID = "STATE_ID";

    public static final String HASH = "HASH";
    public static final String DURATIONSTR = "DURATIONSTR";
    public static final String CDATA = "CDATA";

    public static final String STATE = "STATE";
    public static final String CITY = "CITY";

    public static final String VIDEO_NAME = "VIDEO_NAME";
    public static final String IS_DOWNLOADING = "IS_DOWNLOADING";
    public static final String ISFREE = "ISFREE";
    public static final String URL = "URL";
}
