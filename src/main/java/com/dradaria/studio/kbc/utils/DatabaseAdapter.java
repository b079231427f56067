/*
 * Builds the question table once, from a JSON resource, and hands out a random draw of rows for
 * each game as Question objects. SQLiteOpenHelper runs onCreate at the first database open, so the
 * JSON is read inside the first getQuestions call. Each getQuestions call closes the database
 * again before it returns.
 */
package com.dradaria.studio.kbc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradaria.studio.kbc.Question;
import com.dradaria.studio.kbc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * The question bank: one table, filled from res/raw/questions.json when the database is created.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "questions.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_QUESTIONS = "questions";
    /**
     * The order matters twice: it sets the keys read from each JSON object, and it sets the cursor
     * indexes 0 to 6 that getQuestions passes straight into the Question constructor (id, text,
     * four options, answer).
     */
    private static final String[] COLUMNS = {"id", "question", "option1", "option2", "option3", "option4", "answer"};

    /**
     * A game plays 15 questions and keeps two spares for the flip lifeline and its one restore.
     */
    private static final String QUESTIONS_PER_GAME = "17";

    /**
     * Kept because onCreate runs later, at the first database open, and needs it to reach the raw
     * resource.
     */
    private final Context context;

    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_QUESTIONS + " (id TEXT PRIMARY KEY, question TEXT, option1 TEXT, option2 TEXT, option3 TEXT, option4 TEXT, answer TEXT)");
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // resource as one string.
            String json = new Scanner(context.getResources().openRawResource(R.raw.questions), "UTF-8").useDelimiter("\\A").next();
            JSONArray questions = new JSONObject(json).getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject c = questions.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : COLUMNS) {
                    // getString throws JSONException when a key is missing, so every question
                    // object needs all seven keys.
                    values.put(column, c.getString(column));
                }
                // A repeated id breaks the primary key, and insert then returns -1 rather than
                // throwing, so only the first row with that id is kept.
                db.insert(TABLE_QUESTIONS, null, values);
            }
        } catch (JSONException e) {
            throw new RuntimeException("Bad question bank", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }

    /**
     * The questions of one game, in random order.
     */
    public ArrayList<Question> getQuestions() {
        ArrayList<Question> questions = new ArrayList<>();
        // The limit goes in as a string. Ordering by RANDOM() draws up to 17 distinct rows, and a
        // smaller bank yields all of its rows.
        Cursor cursor = getReadableDatabase().query(TABLE_QUESTIONS, COLUMNS, null, null, null, null, "RANDOM()", QUESTIONS_PER_GAME);
        while (cursor.moveToNext()) {
            questions.add(new Question(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        close();
        return questions;
    }
}
