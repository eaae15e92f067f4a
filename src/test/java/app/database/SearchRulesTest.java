/*
 * Fills the stock symbol table and the search history through the app's own DAOs, then checks
 * which names a keyword finds in each market and how the history is ordered and cleared. Search
 * results are compared by name and history by symbol, both in the order the DAOs return them. Rows
 * with market "sh" and "sz" are expected under "CN", and "us" under "US".
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.rank.StockInfo;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules search rests on: what a keyword matches, and the order of the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * The Robolectric application context, used to open every DAO in these tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // (the server is not used: starting it drops the app's singletons, so the DAOs open this test's files)
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Builds a row of the kind saved at the program's start, where letter holds the pinyin
     * initials the search matches.
     */
    static SymbolElement symbol(String code, String name, String market, String letter) {
        SymbolElement e = new SymbolElement();
        e.stockcode = code;
        e.stockname = name;
        e.gcode = market;
        e.letter = letter;
        e.single = "1";
        return e;
    }

    private static StockInfo stock(String code, String market) {
        StockInfo s = new StockInfo();
        s.symbol = code;
        s.name = code;
        s.market = market;
        return s;
    }

    /**
     * Keeps the result order, so the assertions check order as well as membership.
     */
    private List<String> search(String key, String country) {
        List<String> names = new ArrayList<>();
        for (StockInfo s : new StockDao(ctx).search(key, country)) names.add(s.name);
        return names;
    }

    private List<String> history(SearchHistoryDb db, String market) {
        List<String> codes = new ArrayList<>();
        for (StockInfo s : db.queryByMarket(market)) codes.add(s.symbol);
        return codes;
    }

    @Test
    public void aKeywordMatchesCodeNameOrPinyinInitialsWithinItsMarket() {
        // the table the program's start saves
        SqliteStockSymbolObject.getInstance(ctx).insert(new ArrayList<>(Arrays.asList(
                symbol("sh600519", "贵州茅台", "sh", "GZMT"), symbol("sh601318", "中国平安", "sh", "ZGPA"),
                symbol("sz000858", "五粮液", "sz", "WLY"), symbol("us.JD", "京东", "us", "JD"))));

        // Lowercase "gzmt" finds the letter "GZMT", so case is ignored; the code and a single
        // character of the name also match.
        assertEquals(Arrays.asList("贵州茅台"), search("gzmt", "CN"));
        assertEquals(Arrays.asList("贵州茅台"), search("600519", "CN"));
        assertEquals(Arrays.asList("五粮液"), search("粮", "CN"));
        assertEquals(Arrays.asList("京东"), search("jd", "US"));
        // initials only, in their order, and only in the market asked for
        assertTrue(search("guizhou", "CN").isEmpty());
        // Full pinyin or initials in another order find nothing.
        assertTrue(search("mtgz", "CN").isEmpty());
        assertTrue(search("gzmt", "US").isEmpty());
        // The market limit works both ways: "US" hides the sh rows, and "CN" hides 京东 even though
        // its initials are "JD".
        assertTrue(search("jd", "CN").isEmpty());
    }

    @Test
    public void historyIsNewestFirstPerMarketAndASecondSearchMovesAStockUp() throws InterruptedException {
        SearchHistoryDb db = new SearchHistoryDb(ctx);
        // The 3 ms sleeps give each save a later time, which the newest-first order depends on;
        // equal times could tie.
        for (StockInfo s : Arrays.asList(stock("sh600519", "sh"), stock("sz000858", "sz"), stock("us.JD", "us"), stock("sh601318", "sh"))) {
            db.save(s);
            Thread.sleep(3);
        }
        // sh601318 was saved last and so comes first; us.JD is left out of CN.
        assertEquals(Arrays.asList("sh601318", "sz000858", "sh600519"), history(db, "CN"));
        assertEquals(Arrays.asList("us.JD"), history(db, "US"));

        db.save(stock("sh600519", "sh"));
        // Saving sh600519 again moves it to the top without adding a row, so CN still lists three.
        assertEquals(Arrays.asList("sh600519", "sh601318", "sz000858"), history(db, "CN"));

        // Clearing CN removes both the sh and the sz rows and leaves US untouched.
        db.deleteByMarket("CN");
        assertTrue(history(db, "CN").isEmpty());
        assertEquals(Arrays.asList("us.JD"), history(db, "US"));
    }
}
