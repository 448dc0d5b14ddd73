/*
 * Reads and changes the question database, which is built from SQL assets on first open and kept
 * as one open connection. Every read goes through Context.query, which binds string arguments and
 * maps each cursor row to a model. Categories, themes, questions and answers come from here.
 * Favorites and pinned categories live in the favorite and fix_content tables and are keyed by
 * guid. The chosen category guid and the number of the last applied fix are kept in shared
 * preferences. Fixes change the data through executeHotFixes, and callers compare
 * getDataSQLitePragma and getDataSQLiteFix to track them.
 */
package belvarel.vitaly.electrotests.services

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import belvarel.vitaly.electrotests.R
import belvarel.vitaly.electrotests.classes.AnswerClass
import belvarel.vitaly.electrotests.classes.CategoryClass
import belvarel.vitaly.electrotests.classes.ContentClass
import belvarel.vitaly.electrotests.classes.QuestionClass
import belvarel.vitaly.electrotests.classes.TestClass
import belvarel.vitaly.electrotests.classes.ThemeClass
import belvarel.vitaly.electrotests.enums.TestType

/**
 * The file name under the app's database directory; opening the helper creates it.
 */
private const val DATABASE_NAME = "electrotests.db"

/**
 * The data version of the shipped questions. It is the database's PRAGMA user_version, which
 * names the server's list of fixes for it.
 */
private const val DATABASE_VERSION = 1
/**
 * Holds the guid of the chosen category. updateSaveCategory writes it and getCurrentCategory reads
 * it.
 */
private const val CATEGORY_PREF = "CATEGORY_GUID_PREF"
/**
 * Holds the number of the last applied fix, read through getDataSQLiteFix.
 */
private const val DATA_FIX_PREF = "DATA_SQLITE_FIX_PREF"

/**
 * The question database, built on first use from assets/db/schema.sql and assets/db/data.sql.
 * Each line of those files that is not empty and not a "--" comment is one statement.
 */
private class QuestionDatabase(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Runs only when the database file is new. schema.sql goes first because data.sql fills the
     * tables it creates. execSQL runs one statement, so a statement must fit on one line and a
     * line must hold only one. SQLiteOpenHelper runs onCreate inside a transaction, so a failing
     * statement leaves no half-built database, and the build is retried on the next open.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (file in listOf("db/schema.sql", "db/data.sql")) {
            // useLines closes the asset reader when the lines have been read, even on failure.
            context.assets.open(file).bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("--") }.forEach { db.execSQL(it) }
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * Volatile makes a replaced instance visible to other threads at once; Synchronized on get
         * keeps two threads from building two helpers.
         */
        @Volatile
        private var instance: QuestionDatabase? = null

        /**
         * One open database for the application.
         */
        @Synchronized
        fun get(context: Context): SQLiteDatabase {
            // The existing helper is reused only while it holds the same application context. Any
            // context of the app gives the same application context, so normally one helper lives
            // for the whole process. A new helper closes the old one before replacing it.
            val current = instance?.takeIf { it.context === context.applicationContext }
                ?: QuestionDatabase(context.applicationContext).also { instance?.close(); instance = it }
            // The first call opens the file and triggers onCreate. Later calls return the
            // connection the helper already holds.
            return current.writableDatabase
        }
    }
}

private fun database(context: Context): SQLiteDatabase = QuestionDatabase.get(context)

/**
 * Runs a read, passes each row to the row function, and returns the results in order. A query with
 * no rows gives an empty list.
 */
private fun <T> Context.query(sql: String, vararg args: Any, row: (Cursor) -> T): MutableList<T> {
    val result = mutableListOf<T>()
    // rawQuery binds only strings, so each argument goes through toString; for example, the Int 5
    // is bound as "5". The cursor is closed by use, even when row throws.
    database(this).rawQuery(sql, args.map { it.toString() }.toTypedArray()).use {
        while (it.moveToNext()) result.add(row(it))
    }
    return result
}

/**
 * The column order must match the indexes that categoryOf reads.
 */
private const val CATEGORY_COLUMNS = "id, guid, name, short_name, string_date, is_actual, is_theme_exist"

/**
 * is_actual and is_theme_exist count as true only when they are 1.
 */
private fun categoryOf(c: Cursor) = CategoryClass(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
    c.getString(4), c.getInt(5) == 1, c.getInt(6) == 1)

/**
 * The category that the user chose, or the first actual one while none is chosen.
 */
fun getCurrentCategory(context: Context): CategoryClass {
    // If no guid is saved, or the saved guid matches no row, the first query finds nothing. The
    // first actual category by id is then used, and first() throws NoSuchElementException if there
    // is no actual category at all.
    val guid = getSharedPrefString(CATEGORY_PREF, context) ?: ""
    return context.query("SELECT $CATEGORY_COLUMNS FROM category WHERE guid = ?", guid) { categoryOf(it) }.firstOrNull()
        ?: context.query("SELECT $CATEGORY_COLUMNS FROM category WHERE is_actual = 1 ORDER BY id LIMIT 1") { categoryOf(it) }.first()
}

/**
 * Makes the category with this guid the current one; false when there is no such category.
 */
fun updateSaveCategory(context: Context, guid: String): Boolean {
    // The guid is checked before saving, so only a guid that exists in the table is ever stored.
    if (context.query("SELECT id FROM category WHERE guid = ?", guid) { it.getInt(0) }.isEmpty()) return false
    setSharedPrefString(CATEGORY_PREF, guid, context)
    return true
}

/**
 * Actual categories come first, and each group is sorted by short name.
 */
fun getAllCategories(context: Context): List<CategoryClass> =
    context.query("SELECT $CATEGORY_COLUMNS FROM category ORDER BY is_actual DESC, short_name") { categoryOf(it) }

/**
 * The actual category with this short name, or a category with id 0 when there is none.
 */
fun getChoosenActualCategory(context: Context, shortName: String): CategoryClass =
    context.query("SELECT $CATEGORY_COLUMNS FROM category WHERE short_name = ? AND is_actual = 1", shortName) { categoryOf(it) }
        .firstOrNull() ?: CategoryClass()

/**
 * COUNT always yields one row, so an unknown category id gives 0 and not an exception.
 */
fun getMaxQuestionCountByCategoryId(categoryId: Int, context: Context): Int =
    context.query("SELECT COUNT(*) FROM question WHERE category_id = ?", categoryId) { it.getInt(0) }.first()

/**
 * The subquery counts each theme's questions, and the count becomes ThemeClass.questionNum.
 */
fun getAllThemesByCategoryId(context: Context, categoryId: Int): MutableList<ThemeClass> =
    context.query("SELECT t.id, t.guid, t.num, t.name, (SELECT COUNT(*) FROM question q WHERE q.theme_id = t.id) " +
            "FROM theme t WHERE t.category_id = ? ORDER BY t.num", categoryId) {
        ThemeClass(it.getInt(0), it.getString(1), it.getInt(2), it.getString(3), it.getInt(4))
    }

/**
 * The short names of the actual categories that are split into themes.
 */
fun getThemeNameList(context: Context): List<String> =
    context.query("SELECT DISTINCT short_name FROM category WHERE is_theme_exist = 1 AND is_actual = 1 ORDER BY short_name") { it.getString(0) }

/**
 * Returns the guids in the order the table gives them, with no ORDER BY.
 */
fun getFavoriteQuestionsGuid(context: Context): List<String> =
    context.query("SELECT guid FROM favorite") { it.getString(0) }

/**
 * OR IGNORE skips a row that would break a table constraint. Deleting a guid that is not present
 * changes nothing.
 */
fun setFavoriteQuestion(context: Context, guid: String, isFavorite: Boolean) {
    if (isFavorite) database(context).execSQL("INSERT OR IGNORE INTO favorite (guid) VALUES (?)", arrayOf(guid))
    else database(context).execSQL("DELETE FROM favorite WHERE guid = ?", arrayOf(guid))
}

/**
 * Answers come back unchosen, with searchName set to the lower-cased text and ordered by num.
 */
fun getAllEmptyAnswersByQuestionId(context: Context, questionId: Int): MutableList<AnswerClass> =
    context.query("SELECT id, num, name, is_true FROM answer WHERE question_id = ? ORDER BY num", questionId) {
        AnswerClass(it.getInt(0), it.getInt(1), it.getString(2), it.getInt(3) == 1, false, it.getString(2).lowercase())
    }

/**
 * The seventh column is 1 when the question's guid is in favorite, and it becomes isFavorite.
 */
private const val QUESTION_COLUMNS = "q.id, q.guid, q.num, q.name, q.data, q.is_change, " +
        "EXISTS (SELECT 1 FROM favorite f WHERE f.guid = q.guid)"

/**
 * The where fragment must contain exactly one ? per argument. Each question then loads its answers
 * with one more query. ids receives the same id column as a Long.
 */
private fun Context.questions(where: String, vararg args: Any): MutableList<QuestionClass> =
    query("SELECT $QUESTION_COLUMNS FROM question q WHERE $where ORDER BY q.category_id, q.num", *args) {
        QuestionClass(it.getInt(0), it.getLong(0), it.getString(1), it.getInt(2), it.getString(3),
            if (it.isNull(4)) null else it.getString(4), it.getInt(5) == 1, it.getInt(6) == 1)
    }.onEach { it.answers = getAllEmptyAnswersByQuestionId(this, it.id) }

/**
 * The questions of a category with their answers; for a category with themes only those of the
 * given themes.
 */
fun getThemeQuestionsByCategoryId(categoryId: Int, themeIds: List<Int>, isThemeExist: Boolean, context: Context): MutableList<QuestionClass> =
    if (isThemeExist) context.questions("q.category_id = ? AND q.theme_id IN (${themeIds.joinToString(",") { "?" }})",
        categoryId, *themeIds.toTypedArray())
    else context.questions("q.category_id = ?", categoryId)

/**
 * Builds one placeholder per guid, the same way as the theme filter. Rows come in category and num
 * order, not in the order of guids.
 */
fun getQuestionsByGuids(context: Context, guids: List<String>): MutableList<QuestionClass> =
    context.questions("q.guid IN (${guids.joinToString(",") { "?" }})", *guids.toTypedArray())

/**
 * Returns "" when no question has this guid.
 */
fun getQuestionText(context: Context, guid: String): String =
    context.query("SELECT name FROM question WHERE guid = ?", guid) { it.getString(0) }.firstOrNull() ?: ""

/**
 * Returns "" when no answer has this id.
 */
fun getAnswerText(context: Context, answerId: Int): String =
    context.query("SELECT name FROM answer WHERE id = ?", answerId) { it.getString(0) }.firstOrNull() ?: ""

/**
 * Drops a saved test of this type that can't be read or belongs to another category than the
 * current one.
 */
fun checkOldSaveTest(context: Context, testType: TestType) {
    // The key comes from a string resource and is the same for every testType, so one saved test
    // at a time is checked.
    val key = context.getString(R.string.JSON_THEME_REMASTER_PREF)
    // Returns at once when nothing is saved.
    val json = getSharedPrefString(key, context) ?: return
    // JSON that Gson can't read becomes null. Its testType then differs from any testType, so the
    // saved value is removed.
    val testClass = try {
        Gson().fromJson(json, TestClass::class.java)
    } catch (e: Exception) {
        null
    }
    // Reads the current category, so it throws in the same case as getCurrentCategory. Writing
    // null removes the key.
    if (testClass?.testType != testType || testClass.categoryGuid != getCurrentCategory(context).guid) {
        setSharedPrefString(key, null, context)
    }
}

/**
 * The head category that filters the exam list, or null for all categories.
 */
var categoryHeadId: Int? = null

/**
 * Page 0 lists the actual categories, page 1 the fixed ones, both within categoryHeadId.
 */
fun Context.getContents(pageIndex: Int): List<ContentClass> {
    // The value is read once, so the SQL text and its arguments agree even if the global changes
    // during the call.
    val head = categoryHeadId
    // Any pageIndex other than 0 selects pinned categories. For example, pageIndex 1 with head 4
    // filters on "fixed = 1 AND c.head_id = ?" with argument 4. With no head, listOfNotNull passes
    // no arguments.
    return query("SELECT c.id, c.guid, c.name, (SELECT COUNT(*) FROM question q WHERE q.category_id = c.id), c.string_date, " +
            "EXISTS (SELECT 1 FROM fix_content f WHERE f.guid = c.guid) AS fixed FROM category c WHERE " +
            (if (pageIndex == 0) "c.is_actual = 1" else "fixed = 1") +
            (if (head != null) " AND c.head_id = ?" else "") + " ORDER BY c.short_name", *listOfNotNull(head).toTypedArray()) {
        ContentClass(it.getInt(0), it.getString(1), it.getString(2), it.getInt(3), it.getString(4), it.getInt(5) == 1)
    }
}

/**
 * executeInsert gives -1 when no row was added, so this returns true only for a guid that was not
 * yet pinned.
 */
fun Context.addFixContent(guid: String): Boolean =
    database(this).compileStatement("INSERT OR IGNORE INTO fix_content (guid) VALUES (?)").apply { bindString(1, guid) }.executeInsert() != -1L

/**
 * Returns true only when a row was actually deleted.
 */
fun Context.removeFromFixContent(guid: String): Boolean =
    database(this).compileStatement("DELETE FROM fix_content WHERE guid = ?").apply { bindString(1, guid) }.executeUpdateDelete() > 0

fun Context.getHeadCategories(): List<Pair<Int, String>> =
    query("SELECT id, name FROM head_category ORDER BY id") { Pair(it.getInt(0), it.getString(1)) }

/**
 * first throws NoSuchElementException when no head category has this id.
 */
fun Context.getHeadCategory(id: Int): Pair<Int, String> = getHeadCategories().first { it.first == id }

/**
 * SQLiteOpenHelper sets user_version to DATABASE_VERSION after onCreate. Statements run by
 * executeHotFixes may change it.
 */
fun Context.getDataSQLitePragma(): Int = query("PRAGMA user_version") { it.getInt(0) }.first()

/**
 * An unset preference reads as -1 and is raised to 0 here.
 */
fun Context.getDataSQLiteFix(): Int = DATA_FIX_PREF.getSharedPrefInt(this).coerceAtLeast(0)

fun Context.setDataSQLiteFix(fix: Int) {
    setSharedPrefInt(DATA_FIX_PREF, fix, this)
}

/**
 * Runs the SQL lines of one fix in a single transaction; on a failing line nothing of the fix
 * stays and the result is false.
 */
fun Context.executeHotFixes(lines: List<String>): Boolean {
    val db = database(this)
    // Every statement of the fix runs inside this one transaction.
    db.beginTransaction()
    return try {
        lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("--") }.forEach { db.execSQL(it) }
        // Without this call, endTransaction rolls back every statement that was already run.
        db.setTransactionSuccessful()
        // The try's value is fixed before finally runs, so true is returned only after a
        // successful commit.
        true
    } catch (e: Exception) {
        // Logged under code 1002, which also puts the line in appLog.
        appendLog(1002, "Hot fix failed: $e")
        false
    } finally {
        db.endTransaction()
    }
}
