/*
 * Checks the bundled SQLite file against the app's ORMLite entity classes without ever writing to
 * it. Each test gets its own read-only connection, opened in open() and released in close(), so
 * tests share no connection state. The tests build DAOs from that connection source, compare row
 * counts, and run the same kinds of where clauses the app uses. They also cross-check every work's
 * remote ids against the JSON seed files.
 */
package com.daltetec.com.xichuangzhu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The bundled database (src/main/res/raw/xcz2026.db, built by tools/build-db.py from
 * src/main/db/xcz2026.sql) read read-only through the app's ORMLite entities, as utils/DbHelper opens
 * it: every entity maps onto its table, the DAOs' where clauses find rows, and the works carry the
 * stand-in server's object ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundledDatabaseTest {

    /**
     * Opened per test in read-only mode, so no test can change the bundled file; it is closed only
     * after the connection source that wraps it.
     */
    private SQLiteDatabase database;
    private AndroidConnectionSource source;

    @Before
    public void open() {
        File db = new File("src/main/res/raw/xcz2026.db");
        // Fails early with the build command as the message when the file is absent, before
        // openDatabase would throw a less telling error.
        assertTrue("run python3 tools/build-db.py", db.isFile());
        database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        source = new AndroidConnectionSource(database);
    }

    @After
    public void close() {
        // The ORMLite source is released before the SQLiteDatabase it wraps is closed.
        source.closeQuietly();
        database.close();
    }

    @Test
    public void everyEntityReadsItsTable() throws Exception {
        // Counting through each entity's DAO checks that its table exists as mapped and pins the
        // seeded row counts, so a change to the seed data must update these numbers.
        assertEquals(11, DaoManager.createDao(source, LocalWorks.class).countOf());
        assertEquals(9, DaoManager.createDao(source, LocalAuthors.class).countOf());
        assertEquals(8, DaoManager.createDao(source, Review.class).countOf());
        assertEquals(4, DaoManager.createDao(source, Library.class).countOf());
        assertEquals(2, DaoManager.createDao(source, CollectionKinds.class).countOf());
        assertEquals(4, DaoManager.createDao(source, Collections.class).countOf());
        assertEquals(8, DaoManager.createDao(source, CollectionWorks.class).countOf());
        assertEquals(8, DaoManager.createDao(source, CollectionQuotes.class).countOf());
    }

    @Test
    public void whereClausesOfTheDaosFindRows() throws Exception {
        Dao<LocalWorks, ?> works = DaoManager.createDao(source, LocalWorks.class);
        // Selects shi or ci works whose content contains 明月, in ascending show_order; the first of
        // the two matches must be the work with id "1" and the center layout.
        List<LocalWorks> moon = works.query(works.queryBuilder().orderBy("show_order", true)
                .where().in("kind", Arrays.asList("shi", "ci")).and().like("content", "%明月%").prepare());
        assertEquals(2, moon.size());
        assertEquals("1", moon.get(0).getId());
        assertEquals("center", moon.get(0).getLayout());
        assertEquals("indent", moon.get(1).getLayout());

        Dao<Review, Integer> quotes = DaoManager.createDao(source, Review.class);
        // Only the rows of work 5 that are not flagged with wygtfs_error = 1 count here; two are
        // expected.
        List<Review> ofWork = quotes.query(quotes.queryBuilder().where().eq("work_id", 5).and().ne("wygtfs_error", 1).prepare());
        assertEquals(2, ofWork.size());

        Dao<CollectionWorks, ?> inCollection = DaoManager.createDao(source, CollectionWorks.class);
        // Collection "1" must hold six of the eight collection-work rows counted in
        // everyEntityReadsItsTable.
        assertEquals(6, inCollection.query(inCollection.queryBuilder().orderBy("show_order", true)
                .where().eq("collection_id", "1").prepare()).size());
    }

    @Test
    public void worksCarryTheServerObjectIds() throws Exception {
        // Both seed files are read whole as UTF-8 text, and the check below is a plain substring
        // test, not a JSON parse.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed/Work.json").toPath()), StandardCharsets.UTF_8);
        String authors = new String(Files.readAllBytes(new File("stubs/server/seed/Author.json").toPath()), StandardCharsets.UTF_8);
        for (LocalWorks work : DaoManager.createDao(source, LocalWorks.class).queryForAll()) {
            // Wrapping the id in quotes before searching keeps it from matching inside a longer
            // id; the id itself is the failure message.
            assertTrue(work.getRemoteId(), seed.contains("\"" + work.getRemoteId() + "\""));
            assertTrue(work.getAuthor_remote_id(), authors.contains("\"" + work.getAuthor_remote_id() + "\""));
        }
    }
}
