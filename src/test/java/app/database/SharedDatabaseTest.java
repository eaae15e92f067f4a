package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.model.rank.StockInfo;

import com.norvoto.app.dbase.sqlite.SqliteStockSymbolObject;
import com.norvoto.app.elements.SymbolElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Both generations open lz_trader_app.db: the old tables at version 2, then the new DAOs on the same file. */
@RunWith(RobolectricTestRunner.class)
public class SharedDatabaseTest {

    @Test
    public void theNewDaosOpenTheFileTheOldTablesCreated() {
        Context ctx = RuntimeEnvironment.getApplication();
        SymbolElement old = new SymbolElement();
        old.stockcode = "sh600000";
        old.stockname = "A";
        ArrayList<SymbolElement> list = new ArrayList<>();
        list.add(old);
        SqliteStockSymbolObject.getInstance(ctx).insert(list);

        StockInfo stock = new StockInfo();
        stock.symbol = "sz000001";
        stock.name = "B";
        stock.market = "sz";
        StockDao dao = new StockDao(ctx);
        dao.save(stock);

        assertEquals("B", dao.findByCode("sz000001").name);
        assertEquals("A", SqliteStockSymbolObject.getInstance(ctx).find("sh600000").stockname);
    }
}
