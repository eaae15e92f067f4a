/*
 * Checks that the legacy table singletons and the newer DAOs can share one SQLite file through
 * Robolectric. The checks cover mixed writes, a reload that fails, a watchlist read back by
 * market, and a robot holdings cache on a file prepared as an existing install's. The singletons
 * and the DAOs all receive the same application context, so they resolve the same database path.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.model.rank.StockInfo;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.dbase.sqlite.SqliteRobotHoldListObject;
import com.norvoto.app.dbase.sqlite.SqliteSelfStockObject;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.dbase.sqlite.Table;
import com.norvoto.app.elements.RobotPositionElement;
import com.norvoto.app.elements.SymbolElement;
import com.norvoto.app.stock.elements.StockElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Both generations open lz_trader_app.db: the old tables at version 2, then the new DAOs on the same file; what the old tables keep. */
@RunWith(RobolectricTestRunner.class)
public class SharedDatabaseTest {

    /**
     * The one application context passed to every singleton and DAO, so all of them reach the same
     * database directory.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // (the server is not used: starting it drops the app's singletons, so the old tables' objects open this test's file)
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started before each test.
        TestSupport.stopServer();
    }

    @Test
    public void theNewDaosOpenTheFileTheOldTablesCreated() {
        SymbolElement old = new SymbolElement();
        old.stockcode = "sh600000";
        old.stockname = "A";
        ArrayList<SymbolElement> list = new ArrayList<>();
        list.add(old);
        // A row written through the legacy symbol table before any newer DAO has opened the file.
        SqliteStockSymbolObject.getInstance(ctx).insert(list);

        StockInfo stock = new StockInfo();
        stock.symbol = "sz000001";
        stock.name = "B";
        stock.market = "sz";
        StockDao dao = new StockDao(ctx);
        // The newer DAO saves to the file the legacy table just created. The two reads below show
        // that each side still finds its own row.
        dao.save(stock);

        assertEquals("B", dao.findByCode("sz000001").name);
        assertEquals("A", SqliteStockSymbolObject.getInstance(ctx).find("sh600000").stockname);
    }

    @Test
    public void aFailedReloadOfTheSymbolTableKeepsTheSymbolsItHad() {
        SqliteStockSymbolObject symbols = SqliteStockSymbolObject.getInstance(ctx);
        ArrayList<SymbolElement> list = new ArrayList<>();
        list.add(SearchRulesTest.symbol("sh600000", "A", "sh", null));
        symbols.insert(list);

        ArrayList<SymbolElement> reload = new ArrayList<>();
        reload.add(SearchRulesTest.symbol("sz000001", "B", "sz", null));
        // The same code appears twice, so this reload cannot be stored as a whole.
        reload.add(SearchRulesTest.symbol("sz000001", "B", "sz", null));
        // The duplicate makes insert return false. The next assertion expects the row from the
        // first insert to survive that failure.
        assertFalse(symbols.insert(reload));
        assertNotNull(symbols.find("sh600000"));
    }

    @Test
    public void aWatchlistSavedWholeIsReadBackByMarket() {
        ArrayList<SymbolElement> list = new ArrayList<>();
        list.add(SearchRulesTest.symbol("sh600519", "A", "sh", null));
        list.add(SearchRulesTest.symbol("us.NVDA", "B", "us", null));
        // The symbol rows, with markets "sh" and "us", are stored before the watchlist that is
        // read back by market below.
        SqliteStockSymbolObject.getInstance(ctx).insert(list);

        ArrayList<StockElement> watched = new ArrayList<>();
        for (String code : new String[]{"sh600519", "us.NVDA"}) {
            StockElement el = new StockElement();
            el.stockcode = code;
            el.sequence = "1";
            watched.add(el);
        }
        SqliteSelfStockObject self = SqliteSelfStockObject.getInstance(ctx);
        // Both entries are saved under user "u1". Each market then holds one entry, so get(0) is
        // the only row and the shared sequence "1" does not matter.
        self.insert("u1", watched);
        assertEquals("sh600519", self.selectList("u1", "CN").get(0).stockcode);
        assertEquals("us.NVDA", self.selectList("u1", "US").get(0).stockcode);
    }

    @Test
    public void anInstallsCacheKeepsEveryStockARobotHolds() {
        // the file of an installed app: its robot holdings table as it was made until now
        String file = ctx.getDatabasePath(Table.DATABASE_NAME).getPath();
        // The databases directory must exist before SQLite can create a file inside it.
        ctx.getDatabasePath(Table.DATABASE_NAME).getParentFile().mkdirs();
        // Try-with-resources closes this handle before the cache singleton opens the same file.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // Here robotId is the primary key, so a table kept in this shape holds one row per
            // robot. The assertion below expects both stocks of robot "r1".
            db.execSQL("CREATE TABLE IF NOT EXISTS robot_hold_list (robotId VARCHAR PRIMARY KEY, stockCode VARCHAR, stockName VARCHAR, holdNumber VARCHAR, buyPrice VARCHAR, nowPrice VARCHAR, openPrice VARCHAR, buyDate VARCHAR)");
            // Setting the file to the current version makes it look like an installed app's file,
            // one the app's code has no reason to create again.
            db.setVersion(Table.DATABASE_VERSION);
        }

        ArrayList<RobotPositionElement> holdings = new ArrayList<>();
        for (String code : new String[]{"sh600519", "sz000001"}) {
            RobotPositionElement el = new RobotPositionElement();
            el.mPositionRobotId = "r1";
            el.mPositionStockCode = code;
            holdings.add(el);
        }
        SqliteRobotHoldListObject cache = SqliteRobotHoldListObject.getInstance(ctx);
        cache.add(holdings);
        // Both codes added for "r1" must come back.
        assertEquals(2, cache.select("r1").size());
    }
}
