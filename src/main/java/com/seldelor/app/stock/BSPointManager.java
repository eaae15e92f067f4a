/*
 * Marks buy and sell days on a daily price history by writing 1 (buy point) or -1 (sell point)
 * into the BS field of stock.tickets, following the strategy chosen by an SMapRequest. analyzeBS
 * first stores the series length in MAXLEN and the scan start in STARTPOS on the one shared
 * instance. It then dispatches on req.bigLevel: level 0 applies one exit rule after a given buy
 * day, and levels 1 to 8 run a strategy picked by req.smallLevel over the series already held in
 * the stock (AVG to AVG4, DIF, DEA, MACD, RSI, PDI, MDI, ADX, SAR, the Boll bands, Kn, Dn, Jn and
 * the bars' own prices). Those strategy scans run from STARTPOS to the second-to-last day, reading
 * earlier days and at most one day ahead, and only ever set marks; only level_one clears marks.
 * The divergence strategies share markDivergence, and the candle-pattern checks share the window
 * helpers at the end.
 */
package com.seldelor.app.stock;

import java.util.Vector;

public class BSPointManager {
    
    /**
     * The single object handed out by getInstance; MAXLEN and STARTPOS live on it, so all callers
     * share them and each analyzeBS call overwrites what the previous call left.
     */
    private static BSPointManager instance;
    /**
     * Number of day records in the stock last passed to analyzeBS. Scans stop at MAXLEN-2 so that
     * index i+1 stays valid when a strategy looks one day ahead. It starts at 0, so calling
     * level_one on a fresh instance without analyzeBS runs none of its loops.
     */
    private int MAXLEN = 0;
    /**
     * First day index the level 1 to 8 scans test, so that their backward reads have history
     * behind them; analyzeBS sets it on every call.
     */
    private int STARTPOS = 0;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BSPointManager getInstance() {
        if (instance == null) {
            instance = new BSPointManager();
        }
        return instance;
    }
    
    /**
     * Results are written in place into stock.tickets[].BS and nothing is returned. A bigLevel
     * outside 0 to 8, or a smallLevel that the chosen dispatcher has no case for, changes no mark.
     */
    public void analyzeBS(StockHisDayData stock, SMapRequest req) {
        MAXLEN = stock.tickets.length;
        // Every strategy reads backwards from its day: up to 25 days in level_three_5, 20 in the
        // price-pattern checks and 4 before a peak in markDivergence, so 150 leaves room. With MAXLEN at
        // 151 or less, the STARTPOS loops never run.
        STARTPOS = 150;
        switch(req.bigLevel)
        {
            case 0:
                // Level 0 needs the index of a buy day; a bpoint of 0 or less skips the exit rules
                // entirely, and smallLevel is passed on as the rule number.
                if (req.bpoint > 0) {
                    level_one(stock, req.bpoint, req.smallLevel);
                }
                break;
            case 1:
                level_two(stock, req);
                break;
            case 2:
                level_three(stock, req);
                break;
            case 3:
                level_four(stock, req);
                break;
            case 4:
                level_five(stock, req);
                break;
            case 5:
                level_six(stock, req);
                break;
            case 6:
                level_seven(stock, req);
                break;
            case 7:
                level_eight(stock, req);
                break;
            case 8:
                level_nine(stock, req);
                break;
        }
                
    }
    
    /**
     * Each exit rule marks at most one day after bpoint with -1 and then stops, so the result is a
     * single exit day or none. A bpoint of 300 or more does nothing at all, not even the clearing
     * step, and a card outside 1 to 6 only clears.
     */
    public void level_one(StockHisDayData stock, int bpoint, int card)  
    {
        if (bpoint < 300)
        { 
            // i+1 runs from bpoint+1 to the last index, so day bpoint keeps its mark while every
            // later mark is wiped, leaving the exit rule's mark as the only one after the buy day.
            for (int i = bpoint;i < MAXLEN-1;i++) // 清楚所有买点标记
                stock.tickets[i+1].BS = 0; 
            if (bpoint < 300)
                switch (card) {
                    case 1://（1）止损：跌破买入日开盘价的93%，卖出
                        level_one_1(stock, bpoint);
                        break;
                    case 2://（2）中线：如果股价跌破最后一个底分型，清仓
                        level_one_2(stock, bpoint);
                        break;
                    case 3: //（3）短线：价格在移动成本均价之上则持有。如果价格跌破移动成本均价线，清仓
                        level_one_3(stock, bpoint);
                        break;
                    case 4://（4）大幅跳水：一日下跌超过5%且成交量放大，卖出
                        level_one_4(stock, bpoint);
                        break;
                    case 5://（5）追涨：持有，当股价上涨超过四分之一则卖出，
                        level_one_5(stock, bpoint);
                        break;
                    case 6://（6）半徘徊：上涨超过10%后中间价不再创新高，卖出
                        level_one_6(stock, bpoint);
                        break;
                }
        }   
    }
    
        
    /**
     * Stop-loss: with a buy-day open of 10.00 the line is 9.30, and the first later day closing
     * below it (say 9.25) gets -1. Because the scan ends at MAXLEN-2 the last day is never tested,
     * and if no close falls below the line nothing is marked.
     */
    private void level_one_1(StockHisDayData stock, int bpoint) {
        float dx1 = stock.tickets[bpoint].open;
        float sellPrice = dx1 * 0.93f;
        for (int i=bpoint+1;i<MAXLEN-1;i++)
            if (stock.tickets[i].close < sellPrice)
            {
                stock.tickets[i].BS = -1;
                break;
            }
    }


    /**
     * Works in two passes: first find a reference low from the history before the buy day, then
     * mark the first later day whose close falls below it.
     */
    private void level_one_2(StockHisDayData stock, int bpoint) {
        //中线策略：如果股价跌破最后一个底分型，清仓
        int width = 5;
        float dx1 = stock.tickets[bpoint].low;
        // The candidate bottom is day i-width, so the first candidate is bpoint-6 and isBottom's
        // forward window for it ends at bpoint-2, before the buy day. The bound i>10 keeps
        // candidates at index 6 or above, so the candidate-1 read and isBottom's backward reads
        // stay in range.
        for (int i=bpoint-1;i>10;i--)
        {
            // A candidate qualifies when its low is strictly below the next day's low, not above
            // the previous day's low, and not above any low within four days on either side.
            if (stock.tickets[i-width].low < stock.tickets[i-width+1].low
                    && stock.tickets[i-width].low <= stock.tickets[i-width-1].low 
                    && isBottom(i-width, width, width, stock))
            {
                // A qualifying bottom at or above the buy day's low is passed over and the walk
                // goes further back; the first one below it becomes the line. If none is found,
                // dx1 stays the buy day's own low.
                if (stock.tickets[i-width].low < dx1)
                {
                    dx1 = stock.tickets[i-width].low;
                    break;
                }
            }
        }
        
        // Example: a line of 8.40 from a bottom before the buy day; the first later close of 8.39
        // or less is marked -1 and the scan ends.
        for (int i = bpoint+1;i<MAXLEN-1;i++)
            if (stock.tickets[i].close < dx1) //被套
            {
                stock.tickets[i].BS = -1; //卖点
                break;
            }
    }


    /**
     * The moving-cost rule only applies when the buy day closed strictly above its own AVG value;
     * it then sells the first later day that closes below that day's AVG. A buy day closing at or
     * below AVG falls back to the 93% stop-loss of level_one_1.
     */
    private void level_one_3(StockHisDayData stock, int bpoint) {
        if (stock.tickets[bpoint].close > stock.AVG[bpoint])
        {
            for (int i = bpoint+1;i<MAXLEN-1;i++)
                if (stock.tickets[i].close < stock.AVG[i])//被套
                {
                    stock.tickets[i].BS = -1; //卖点
                    break;
                }
        }
        else
            level_one_1(stock, bpoint);
    }


    /**
     * Example: previous close 20.00 and close 18.80 give a ratio of -0.06; if the 60 earlier days
     * average 1,000,000 shares, the day needs more than 1,300,000 to be marked. A steep drop on
     * lower volume does not end the scan, so a later drop can still be marked.
     */
    private void level_one_4(StockHisDayData stock, int bpoint) {
        //一日下跌超过5%，且成交量超过前60日均量的1.3倍，卖出
        for (int i=Math.max(bpoint+1, 60);i<MAXLEN-1;i++)
        {
            double ratio = (stock.tickets[i].close-stock.tickets[i-1].close)/stock.tickets[i-1].close;
            if (ratio < -0.05) //跳水
            {
                float avg=0;
                // Needs 60 earlier days for the average volume, so days before index 60 are not
                // tested.
                for (int j=1;j<=60;j++)
                    avg += stock.tickets[i-j].share;
                double pj = avg/60.0;
                if (stock.tickets[i].share > pj*1.3)// 放量
                {
                    stock.tickets[i].BS = -1;
                    break;
                }
            }
        }
        
    }


    /**
     * Take-profit exit: a buy-day open of 8.00 gives a line of 10.00, and the first later close
     * above 10.00 is marked -1 even though it sells at a gain.
     */
    private void level_one_5(StockHisDayData stock, int bpoint) {
        float dx1 = stock.tickets[bpoint].open;
        float sellPrice = dx1 * 1.25f;
        for (int i=bpoint+1;i<MAXLEN-1;i++)
        {
            if (stock.tickets[i].close > sellPrice)
            {
                stock.tickets[i].BS = -1;
                break;
            }
        }
    }


    /**
     * minPrice is never updated, so it stays the buy-day open and the rule reads: once the running
     * maximum midpoint is more than 10% above that open, sell on the first day whose midpoint does
     * not exceed the maximum. Example with open 10.00: midpoints 10.50 and 11.20 raise the maximum
     * to 11.20 (12% up), then a midpoint of 11.00 triggers -1.
     */
    private void level_one_6(StockHisDayData stock, int bpoint) {
        float minPrice = stock.tickets[bpoint].open;
        float maxPrice = stock.tickets[bpoint].open;
        for (int i = bpoint+1;i<MAXLEN-1;i++)
        {
            // Midpoint of the day's open and close, not of its high and low; a day equal to the
            // current maximum counts as not making a new high.
            float currPrice = stock.tickets[i].open+(stock.tickets[i].close-stock.tickets[i].open)/2;
            if (currPrice > maxPrice)
                maxPrice = currPrice;
            else if ((maxPrice-minPrice)/minPrice > 0.1){ //半徘徊
                stock.tickets[i].BS = -1;
                return;
            }
        }
    }
    
    /**
     * smallLevel 1 to 6 each pick one crossing pair; any other value marks nothing.
     */
    private void level_two(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_two_1(stock);
                break;
            case 2:
                level_two_2(stock);
                break;
            case 3:
                level_two_3(stock);
                break;
            case 4:
                level_two_4(stock);
                break;
            case 5:
                level_two_5(stock);
                break;
            case 6:
                level_two_6(stock);
                break;
        }
    }

    //（1）股价上穿AVG2均线加买，下穿卖
    private void level_two_1(StockHisDayData stock) {
        // Marks 1 when the close moves from strictly below AVG2 the day before to strictly above
        // it today, and -1 for the opposite move; a day where close equals AVG2 on either side
        // gives no mark. Example: closes 9.8 then 10.2 against AVG2 values 10.0 and 10.1 mark a
        // buy.
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i].close > stock.AVG2[i]
                    && stock.tickets[i-1].close < stock.AVG2[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (stock.tickets[i].close < stock.AVG2[i]
                    && stock.tickets[i-1].close > stock.AVG2[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    //(2)股价上穿AVG3均线加买，下穿卖出
    private void level_two_2(StockHisDayData stock) {
        // Same strict crossing test as against AVG2, here against AVG3.
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i].close > stock.AVG3[i]
                    && stock.tickets[i-1].close < stock.AVG3[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (stock.tickets[i].close < stock.AVG3[i]
                    && stock.tickets[i-1].close > stock.AVG3[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    //(3)股价上穿AVG4均线加买，下穿卖
    private void level_two_3(StockHisDayData stock) {
        // Same strict crossing test, here against AVG4.
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i].close > stock.AVG4[i]
                    && stock.tickets[i-1].close < stock.AVG4[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (stock.tickets[i].close < stock.AVG4[i]
                    && stock.tickets[i-1].close > stock.AVG4[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    //(4)AVG均线上穿AVG2均线加买，下穿卖
    private void level_two_4(StockHisDayData stock) {
        // Crossing between two series instead of close against a series: AVG moving strictly above
        // AVG2 marks 1, moving strictly below marks -1.
        float[] avg1 = stock.AVG;
        float[] avg2 = stock.AVG2;
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (avg1[i] > avg2[i]
                    && avg1[i-1] < avg2[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (avg1[i] < avg2[i]
                    && avg1[i-1] > avg2[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }
    //(5)AVG2均线上穿AVG3均线加买，下穿卖
    private void level_two_5(StockHisDayData stock) {
        // Same two-series crossing, here AVG2 against AVG3.
        float[] avg1 = stock.AVG2;
        float[] avg2 = stock.AVG3;
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (avg1[i] > avg2[i]
                    && avg1[i-1] < avg2[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (avg1[i] < avg2[i]
                    && avg1[i-1] > avg2[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }
    //(6)AVG2均线上穿AVG4均线加买，下穿卖
    private void level_two_6(StockHisDayData stock) {
        // Same two-series crossing, here AVG2 against AVG4.
        float[] avg1 = stock.AVG2;
        float[] avg2 = stock.AVG4;
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (avg1[i] > avg2[i]
                    && avg1[i-1] < avg2[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (avg1[i] < avg2[i]
                    && avg1[i-1] > avg2[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    /**
     * smallLevel 1 and 2 both run the DIF/DEA crossing; 3 is the DIF zero crossing, 4 DIF
     * divergence, 5 MACD extremes and 6 MACD divergence.
     */
    private void level_three(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_three_1(stock);
                break;
            case 2:
                level_three_1(stock);
                break;
            case 3:
                level_three_3(stock);
                break;
            case 4:
                level_three_4(stock);
                break;
            case 5:
                level_three_5(stock);
                break;
            case 6:
                level_three_6(stock);
                break;
        }
    }

    /**
     * DIF moving strictly above DEA marks a buy on that day, moving strictly below marks a sell.
     */
    private void level_three_1(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.DIF[i] > stock.DEA[i] 
                    && stock.DIF[i-1] < stock.DEA[i-1])
            {
                stock.tickets[i].BS = 1;
            }
            else if (stock.DIF[i] < stock.DEA[i] 
                    && stock.DIF[i-1] > stock.DEA[i-1])
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    /**
     * DIF crossing the zero line: for example -0.03 then 0.02 marks a buy; a day with DIF exactly
     * 0 on either side gives no mark.
     */
    private void level_three_3(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.DIF[i] > 0 && stock.DIF[i-1] < 0)
            {
                stock.tickets[i].BS = 1;
            }
            else if (stock.DIF[i] < 0 && stock.DIF[i-1] > 0)
            {
                stock.tickets[i].BS = -1;
            }
        }
    }

    /**
     * Pairs consecutive local peaks (for sell) or troughs (for buy) of data and marks a divergence
     * where price moves against data between the two. The flags choose which halves run; marks
     * land on the day after the chosen bar, so a confirmed peak at ti2 can mark ti2+1.
     */
    private void markDivergence(StockHisDayData stock, float[] data, boolean sell, boolean buy) {
        Vector<Integer> stop = new Vector<Integer>();
        Vector<Integer> buys = new Vector<Integer>();
        
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            // Peaks and troughs must be strictly beyond both neighbours, so flat tops or bottoms
            // of equal values are never collected; reading data[i+1] is why the scan stops at
            // MAXLEN-2.
            if (data[i] > data[i-1] && data[i] > data[i+1])
            {
                stop.addElement(new Integer(i));
            }
            if (data[i] < data[i-1] && data[i] < data[i+1])
            {
                buys.addElement(new Integer(i));
            }
        }
        if (sell == true)
        {
            int count1 = stop.size();
            int ti;
            for (int i=1;i<count1;i++) 
            {
                int ti1 = stop.elementAt(i-1);
                int ti2 = stop.elementAt(i);
                // Only consecutive peaks at least six days apart count, and data must be strictly
                // lower at the second peak.
                if (ti2-ti1 >= 6
                    && (data[ti2] < data[ti1])) //逐渐走低趋势 
                {
                    // d1 becomes the highest of the first peak's close and the body tops (max of
                    // open and close) of the four days before it; d2 stays the second peak's
                    // close.
                    float d1 = stock.tickets[ti1].close;
                    float d2 = stock.tickets[ti2].close;
                    ti = ti2;
                    for (int j = ti1-4; j < ti1; j++)
                    {
                        float val = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                        d1 = Math.max(d1, val);
                    }
                    // ti ends as the latest of the four days before ti2 whose body top exceeds d2,
                    // not the highest one, or stays ti2 if none does. Example: with d2 = 10.0 and
                    // body tops 9.8, 10.3, 10.1, 9.9 on days 196 to 199 before ti2 = 200, ti ends
                    // at 198 and day 199 is marked.
                    for (int j = ti2-4; j < ti2; j++)
                    {
                        float val = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                        if (val > d2)
                        {
                            ti = j;
                        }
                    }
                    // Price closing higher at the second peak than anything around the first while
                    // data made a lower peak is the sell condition; the mark lands somewhere from
                    // ti2-3 to ti2+1.
                    if (d2 > d1)
                    {
                        stock.tickets[ti+1].BS = -1; //卖点
                    }

                }
            }
        }
        // Mirror of the sell half: consecutive troughs at least six days apart with data strictly
        // higher at the second one.
        if (buy==true)
        {
            //底背离
            int count2 = buys.size();
            for (int i=1;i<count2;i++) 
            {
                int ti1 = buys.elementAt(i-1);
                int ti2 = buys.elementAt(i);
                if (ti2-ti1 >= 6
                    && (data[ti2] > data[ti1])) //逐渐走高趋势
                {
                    // d1 becomes the lowest of the first trough's close and the body bottoms of
                    // the four days before it; d2 stays the second trough's close.
                    float d1 = stock.tickets[ti1].close;
                    float d2 = stock.tickets[ti2].close;
                    int ti = ti2;

                    for (int j = ti1-4; j < ti1; j++)
                    {
                        float val = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                        d1 = Math.min(d1, val);
                    }
                    // ti ends as the latest of the four days before ti2 whose body bottom is below
                    // d2, or stays ti2 if none is.
                    for (int j = ti2-4; j < ti2; j++)
                    {
                        float val = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                        if (val < d2)
                        {
                            ti = j;
                        }
                    }
                    // Price closing lower at the second trough than anything around the first
                    // while data made a higher trough marks a buy on the day after ti.
                    if (d1 > d2)
                    {
                        stock.tickets[ti+1].BS = 1;// 买点
                    }

                }
            }
        }
    }
    
    /**
     * DIF divergence in both directions.
     */
    private void level_three_4(StockHisDayData stock) {
        markDivergence(stock, stock.DIF, true, true);
    }

    private void level_three_5(StockHisDayData stock) {
        for (int i = STARTPOS; i< MAXLEN-1; i++)
        {
            // A MACD of exactly 0 takes the else branch and is tested as a possible trough.
            if (stock.MACD[i] > 0) //顶背离
            {
                if ((stock.MACD[i] > stock.MACD[i - 1]) &&
                    stock.MACD[i] > stock.MACD[i + 1]) //顶点
                {
                    boolean isMax = true;
                    // Tests the 25 previous days; an earlier value equal to the peak does not
                    // disqualify it. Example: a peak of 0.42 is kept if no value in the 25 days
                    // before it exceeds 0.42.
                    for (int j = 1; j < 26; j++)
                    {
                        if (stock.MACD[i] < stock.MACD[i - j])
                        {
                            isMax = false;
                            break;
                        }
                    }
                    if (isMax) //顶背离
                    {
                        // The mark goes on the day after the peak, the first day on which
                        // MACD[i+1] has confirmed the turn.
                        stock.tickets[i+1].BS = -1;
                    }
                }
            }
            else
            {
                // Mirror for troughs: a local low of MACD that no value in the 25 previous days is
                // below marks a buy on the next day.
                if ((stock.MACD[i] < stock.MACD[i - 1]) && stock.MACD[i] < stock.MACD[i + 1])// 底点
                {
                    boolean isMin = true;
                    for (int j = 1; j < 26; j++)
                    {
                        if (stock.MACD[i] > stock.MACD[i - j])
                        {
                            isMin = false;
                            break;
                        }
                    }
                    if (isMin)// 底背离
                    {
                        stock.tickets[i+1].BS = 1;
                    }
                }
            }
        }
    }

    
    private void level_three_6(StockHisDayData stock) {
        Vector<Integer> stop = new Vector<Integer>();
        Vector<Integer> buys = new Vector<Integer>();
       
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            // Peaks only count above zero and troughs only below zero. Otherwise this is the same
            // pairing and divergence test as markDivergence on MACD.
            if (stock.MACD[i] > 0 && stock.MACD[i] > stock.MACD[i-1] && stock.MACD[i]>stock.MACD[i+1])
                stop.addElement(new Integer(i));
            if (stock.MACD[i] < 0 && stock.MACD[i] < stock.MACD[i-1] && stock.MACD[i]< stock.MACD[i+1])
                buys.addElement(new Integer(i));
        }
        
        // ti is shared by the sell and buy passes below; each qualifying pair sets it to ti2
        // before use, so no value carries over between pairs.
        int ti;
        int count1 = stop.size();
        for (int i=1;i<count1;i++) 
        {
            int ti1 = stop.elementAt(i-1);
            int ti2 = stop.elementAt(i);
            if (ti2-ti1 >= 6
                && (stock.MACD[ti2] < stock.MACD[ti1])) // 逐渐走低趋势
            {
                float d1 = stock.tickets[ti1].close;
                float d2 = stock.tickets[ti2].close;
                ti = ti2;
                for (int j = ti1-4; j < ti1; j++)
                {
                    float val = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                    d1 = Math.max(d1, val);
                }
                for (int j = ti2-4; j < ti2; j++)
                {
                    float val = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                    if (val > d2)
                    {
                        ti = j;
                    }
                }
                if (d2 > d1)
                {
                    stock.tickets[ti+1].BS = -1; //卖点
                }

            }
        }
        //底背离
        int count2 = buys.size();
        for (int i=1;i<count2;i++) 
        {
            int ti1 = buys.elementAt(i-1);
            int ti2 = buys.elementAt(i);
            if (ti2-ti1 >= 6
                && (stock.MACD[ti2] > stock.MACD[ti1])) // 逐渐走高趋势
            {
                float d1 = stock.tickets[ti1].close;
                float d2 = stock.tickets[ti2].close;
                ti = ti2;

                for (int j = ti1-4; j < ti1; j++)
                {
                    float val = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                    d1 = Math.min(d1, val);
                }
                for (int j = ti2-4; j < ti2; j++)
                {
                    float val = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                    if (val < d2)
                    {
                        ti = j;
                    }
                }
                if (d1 > d2)
                {
                    stock.tickets[ti+1].BS = 1;// 买点
                }
            }
        }
    }

    /**
     * smallLevel 1 runs the RSI rule with the extra exit, 2, 4 and 5 run the plain RSI rule, and 3
     * and 6 run divergence on smoothed RSI.
     */
    private void level_four(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_four_best_1(stock);
                break;
            case 2:
                level_four_1(stock);
                break;
            case 3:
                level_four_3(stock);
                break;
            case 4:
            case 5:
                level_four_1(stock);
                break;
            case 6:
                level_four_3(stock);
                break;
        }
    }

    /**
     * RSI rising from strictly below 30 to above it marks a buy (28 then 31), and falling from
     * strictly above 70 to below it marks a sell (72 then 69); a day at exactly 30 or 70 gives no
     * mark.
     */
    private void level_four_1(StockHisDayData stock) {
        for (int i = STARTPOS; i< MAXLEN-1; i++)
        {
            if (stock.RSI[i] > 30 && stock.RSI[i-1] < 30)
            {
                stock.tickets[i].BS = 1; //超卖买入
            }
            else if (stock.RSI[i] < 70 && stock.RSI[i-1] > 70)
            {
                stock.tickets[i].BS = -1; //超买卖出
            }
        }
    }
    
    /**
     * Adds one case to the plain RSI rule: RSI falling back below 30 shortly after a buy mark
     * turns that day into a sell.
     */
    private void level_four_best_1(StockHisDayData stock) {
        for (int i = STARTPOS; i< MAXLEN-1; i++)
        {
            if (stock.RSI[i] > 30 && stock.RSI[i-1] < 30)
            {
                stock.tickets[i].BS = 1; //超卖买入
            }
            else if (stock.RSI[i] < 70 && stock.RSI[i-1] > 70)
            {
                stock.tickets[i].BS = -1; //超买卖出
            }
            else if (stock.RSI[i] < 30 && stock.RSI[i-1] > 30)
            {
                // Checks the four days before i, whose BS values include buys this loop has just
                // marked and whatever marks those days already held when the scan reached them.
                for (int j = i-1 ; j > i-5; j--)
                {
                    if (stock.tickets[j].BS == 1)
                    {
                        stock.tickets[i].BS = -1; //买入后数日内再跌破30，卖出
                        break; 
                    }
                }
            }
        }
    }

    /**
     * Smooths RSI with a factor of one third and runs both divergence tests on the smoothed series
     * instead of on raw RSI.
     */
    private void level_four_3(StockHisDayData stock) {
        if (MAXLEN <= STARTPOS)
            return;
        float alpha = 1.0f/3;
        // The running value is seeded with the RSI at STARTPOS, although the smoothing then starts
        // from day 0.
        float sum=stock.RSI[STARTPOS]; 
        float[] temp = new float[MAXLEN];
        for (int i = 0; i< MAXLEN; i++)
        {
            // Example: seed 50 and RSI[0] = 20 give 50 + (20 - 50)/3 = 40; RSI[1] = 40 keeps it at
            // 40. temp holds one smoothed value per day, MAXLEN in all.
            sum=sum+alpha*(stock.RSI[i]-sum);
            temp[i] = sum;
        }
        markDivergence(stock, temp, true, true);
    }

    /**
     * smallLevel 3 and 4 both run the ADX-peak rule.
     */
    private void level_five(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_five_1(stock);
                break;
            case 2:
                level_five_2(stock);
                break;
            case 3:
                level_five_3(stock);
                break;
            case 4:
                level_five_3(stock);
                break;
            case 5:
                level_five_5(stock);
                break;
            case 6:
                level_five_6(stock);
                break;
        }

    }

    /**
     * PDI moving strictly above MDI marks a buy, moving strictly below marks a sell, on the day of
     * the crossing.
     */
    private void level_five_1(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.PDI[i] > stock.MDI[i] 
                    && stock.PDI[i-1] < stock.MDI[i-1])
            {
                stock.tickets[i].BS = 1; //买点
            }
            else if (stock.PDI[i] < stock.MDI[i] 
                    && stock.PDI[i-1] > stock.MDI[i-1])
            {
                stock.tickets[i].BS = -1; //卖点
            }
        }

    }

    /**
     * Same PDI/MDI crossing, but only counted on days whose ADX is above 25.
     */
    private void level_five_2(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.ADX[i] > 25)
            {
                if (stock.PDI[i] > stock.MDI[i]
                        && stock.PDI[i-1] < stock.MDI[i-1])
                {
                    stock.tickets[i].BS = 1; //买点
                }
                else if (stock.PDI[i] < stock.MDI[i]
                        && stock.PDI[i-1] > stock.MDI[i-1])
                {
                    stock.tickets[i].BS = -1; //卖点
                }
            }
        }
    }

    /**
     * Looks for an ADX peak above 50, for example 52, 55, 53 on three days, and reads direction
     * from the AVG slope and the DI order on the peak day. Rising AVG with PDI above MDI marks a
     * sell on the next day; falling AVG with PDI below MDI marks a buy; mixed cases mark nothing.
     */
    private void level_five_3(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if ((stock.ADX[i] > 50) 
                    && (stock.ADX[i] > stock.ADX[i+1])
                    && (stock.ADX[i] > stock.ADX[i-1])) //当ADX急速拉高后开始降低
            {
                if (stock.AVG[i] > stock.AVG[i-1]
                        && stock.PDI[i] > stock.MDI[i])
                {
                    stock.tickets[i+1].BS = -1; //卖点
                }
                else if (stock.AVG[i] < stock.AVG[i-1]
                        && stock.PDI[i] < stock.MDI[i])
                {
                    stock.tickets[i+1].BS = 1; //买点
                }      
            }
        }
    }



    /**
     * Measures the gap PDI minus MDI: in an up area (PDI above MDI) it looks for the gap reaching
     * a 14-day high and then shrinking, in a down area for the gap reaching a 14-day low and then
     * recovering. Marks go on the day after the extreme.
     */
    private void level_five_5(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.PDI[i] > stock.MDI[i])  //LONG TREND，look for sell point
            {
                if (stock.ADX[i] > 50)
                {// DI+ beyond DI-, ADX above 50
                    float currDiff = stock.PDI[i] - stock.MDI[i];
                    float maxDiff = -Float.MAX_VALUE;
                    // j runs 1 to 14, so the gap is compared with the 14 previous days.
                    for (int j = 1; j < 15; j++)
                    {
                        float diff = stock.PDI[i-j] - stock.MDI[i-j];
                        maxDiff = Math.max(maxDiff, diff);
                    }
                    if (currDiff > maxDiff)
                    {
                        float nextDiff = stock.PDI[i + 1] - stock.MDI[i + 1];
                        // The next day's gap being smaller means the widest gap so far has started
                        // to narrow, which marks a sell on that next day.
                        if (currDiff > nextDiff)
                        {
                            stock.tickets[i+1].BS = -1; //tradable point
                        }
                    }
                }
            }
            else// at SHORT area，look for buy point
            {
                // The down-side branch also covers days where PDI equals MDI, and it uses a lower
                // ADX bar of 30.
                if (stock.ADX[i] > 30)
                {
                    float currDiff = stock.PDI[i] - stock.MDI[i];
                    float minDiff = Float.MAX_VALUE;
                    // find min diff
                    for (int j = 1; j < 15; j++)
                    {
                        float diff = stock.PDI[i-j] - stock.MDI[i-j];
                        minDiff = Math.min(minDiff, diff);
                    }
                    if (currDiff < minDiff)
                    {
                        float nextDiff = stock.PDI[i + 1] - stock.MDI[i + 1];
                        // Besides turning back up, the gap must be wider than 20: PDI 10 with MDI
                        // 35 gives -25, which passes, while -18 would not.
                        if (currDiff < nextDiff && Math.abs(currDiff) > 20)
                        {
                            stock.tickets[i+1].BS = 1; 
                        }
                    }
                }
            }
        }

    }



    /**
     * Every day meeting the extreme condition is marked, not only the first of a run: PDI above 50
     * with MDI under 10 gives -1, the reverse gives 1.
     */
    private void level_five_6(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.PDI[i] > 50 && stock.MDI[i] < 10)
            {
                stock.tickets[i].BS = -1; //卖点
            }
            else if (stock.PDI[i] < 10 && stock.MDI[i] > 50)
            {
                stock.tickets[i].BS = 1; //买点
            }
        }
    }



    /**
     * smallLevel 1, 2 and 3 all run the plain SAR crossing.
     */
    private void level_six(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_six_1(stock);
                break;
            case 2:
                level_six_1(stock);
                break;
            case 3:
                level_six_1(stock);
                break;
            case 4:
                level_six_4(stock);
                break;
            case 5:
                level_six_5(stock);
                break;
            case 6:
                level_six_6(stock);
                break;
        }
    }

    /**
     * SAR moving strictly above the close marks a sell, moving strictly below marks a buy, on the
     * day of the switch.
     */
    private void level_six_1(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.SAR[i] > stock.tickets[i].close
                    && stock.SAR[i-1] < stock.tickets[i-1].close)
            {
                stock.tickets[i].BS = -1; 
            }
            else if (stock.SAR[i] < stock.tickets[i].close
                    && stock.SAR[i-1] > stock.tickets[i-1].close)
            {
                stock.tickets[i].BS = 1; 
            }
        }
    }
    
    /**
     * Follows runs of days with SAR on one side of the close and marks the day the side flips, but
     * for runs of four or more days only when the final SAR step is 1.5 times steeper than the
     * first.
     */
    private void level_six_4(StockHisDayData stock) {
        // count is the number of days since the current run began (0 on its first day); position
        // is the last direction this method marked, 1, -1 or 0 before any mark.
        int count = 0;
        int position = 0;
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.SAR[i] > stock.tickets[i].close)  //SHORT TREND
            {

                // A run already under way at STARTPOS is counted only from STARTPOS, so its start
                // as seen by the step test may be later than the real one.
                if (stock.SAR[i-1] < stock.tickets[i-1].close)
                {
                    count = 0;
                }
                else
                    count++;

                // SAR falling below tomorrow's close means day i is the last day of a run with SAR
                // above, so any buy mark goes on day i+1.
                if (stock.SAR[i+1] < stock.tickets[i+1].close) //TRANSFERR
                {
                    if (count >= 4) //槽的宽度
                    {
                        // w0 is the SAR step from the first to the second day of the run and w1
                        // the last step. Example: run starting at day 200, count 5 at day 205, w0
                        // = -0.2 and w1 = -0.4; 0.4 exceeds 0.3, so day 206 is marked as a buy.
                        float w0 = stock.SAR[i-count+1] - stock.SAR[i-count];
                        float w1 = stock.SAR[i] - stock.SAR[i-1];
                        if (Math.abs(w1) > Math.abs(w0*1.5f)) //槽的宽度大于槽内前一个梯度的值
                        {
                            // For runs of four or more days a buy is skipped when the last mark
                            // this method placed was also a buy.
                            if (position != 1) // 再确认这个槽是否之前买进过
                            {
                                stock.tickets[i+1].BS = 1; 
                                position = 1;
                            }
                        } 
                    }
                    else
                    {
                        // Runs of under four days (count 0 to 3) mark a buy on the flip with no
                        // step test and no position check.
                        stock.tickets[i+1].BS = 1; 
                        position = 1;
                    }
                }
            }
            else 
            {
                // A day with SAR exactly equal to the close matches neither branch and leaves
                // count unchanged.
                if (stock.SAR[i] < stock.tickets[i].close)  //LONG TREND
                {
                    if (stock.SAR[i-1] > stock.tickets[i-1].close)
                    {
                        count = 0;
                    }
                    else
                        count++;

                    if (stock.SAR[i+1] > stock.tickets[i+1].close)
                    {
                        if (count >= 4) // 槽的宽度
                        {
                            float w0 = stock.SAR[i-count+1] - stock.SAR[i-count];
                            float w1 = stock.SAR[i] - stock.SAR[i-1];
                            // Unlike the short side this compares signed values: w0 = 0.2 and w1 =
                            // 0.35 pass since 0.35 exceeds 0.3, but a falling last step never
                            // passes.
                            if (w1 > w0*1.5f) //槽的宽度大于槽内前一个梯度的值
                            {
                                if (position != -1) // 再确认可是否之前卖出过
                                {
                                    stock.tickets[i+1].BS = -1; 
                                    position = -1;
                                } 

                            }
                        }
                        else
                        {
                            stock.tickets[i+1].BS = -1; 
                            position = -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain SAR crossing, counted only on days whose ADX is above 25.
     */
    private void level_six_5(StockHisDayData stock) {
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.ADX[i] > 25)
            {
                if (stock.SAR[i] > stock.tickets[i].close
                    && stock.SAR[i-1] < stock.tickets[i-1].close)
                {
                    stock.tickets[i].BS = -1; 
                }
                else if (stock.SAR[i] < stock.tickets[i].close
                        && stock.SAR[i-1] > stock.tickets[i-1].close)
                {
                    stock.tickets[i].BS = 1; 
                }
            }
        }

    }

    /**
     * Sells come from the SAR crossing above the close and buys from DIF crossing above DEA; the
     * sell test runs first, so a day meeting both gets -1.
     */
    private void level_six_6(StockHisDayData stock) {
        for (int i = STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.SAR[i] > stock.tickets[i].close
                && stock.SAR[i-1] < stock.tickets[i-1].close)
            {
                stock.tickets[i].BS = -1; 
            }
            else if (stock.DIF[i] > stock.DEA[i]
                && stock.DIF[i-1] < stock.DEA[i-1])
            {
                stock.tickets[i].BS = 1; 
            }
        }
    }

    private void level_seven(StockHisDayData stock, SMapRequest req) {
        // smallLevel 1 and 2 run the band breakout, 3 and 4 the middle-band crossing.
        switch(req.smallLevel)    {
            case 1:
                level_seven_1(stock);
                break;
            case 2:
                level_seven_1(stock);
                break;
            case 3:
            case 4:
                level_seven_3(stock);
                break;
            case 5:
                level_seven_5(stock);
                break;
            case 6:
                level_seven_6(stock);
                break;
        }
    }
    
    /**
     * Breakout outside the Boll bands: close crossing above U_Boll marks a buy and close crossing
     * below L_Boll marks a sell, each only while the band is widening.
     */
    private void level_seven_1(StockHisDayData stock) {
        for (int i= STARTPOS; i< MAXLEN-1; i++)
        {
            if (stock.tickets[i].close > stock.U_Boll[i]
                && stock.tickets[i - 1].close < stock.U_Boll[i - 1])
            {
                // Band width U_Boll minus L_Boll must be strictly wider than the day before, for
                // example 2.4 against 2.1; a flat or narrowing band gives no mark.
                if (stock.U_Boll[i] - stock.L_Boll[i] > stock.U_Boll[i - 1] - stock.L_Boll[i - 1]) //bullish expansion
                {
                    stock.tickets[i].BS = 1; //买点
                }
            }
            else if (stock.tickets[i].close < stock.L_Boll[i]
                 && stock.tickets[i - 1].close > stock.L_Boll[i - 1])
            {
                if (stock.U_Boll[i] - stock.L_Boll[i] > stock.U_Boll[i - 1] - stock.L_Boll[i - 1]) //Bearish expansion
                {
                    stock.tickets[i].BS = -1; //卖点
                }
            }
        }
    }
    
    /**
     * Close crossing strictly above M_Boll marks a buy and strictly below marks a sell.
     */
    private void level_seven_3(StockHisDayData stock) {
        for (int i= STARTPOS; i<MAXLEN-1;i++)
        {
            if (stock.tickets[i].close > stock.M_Boll[i]
                && stock.tickets[i - 1].close < stock.M_Boll[i - 1])
            {
                stock.tickets[i].BS = 1; //买点
            }
            else if (stock.tickets[i].close < stock.M_Boll[i]
                && stock.tickets[i - 1].close > stock.M_Boll[i - 1])
            {
                stock.tickets[i].BS = -1; //卖点
            }
        }
    }

    /**
     * Collects every day the close crosses up through M_Boll and, for consecutive crossings at
     * least five days apart, marks a buy at the second one when the price stayed inside the bands
     * in between, dipped under the middle at least three times, and spent at least three days
     * under it before the first crossing.
     */
    private void level_seven_5(StockHisDayData stock) {
        Vector<Integer> stop = new Vector<Integer>();
        
        //find all upstream point
        for (int i = STARTPOS; i< MAXLEN-1; i++)
        {
            if (stock.tickets[i].close > stock.M_Boll[i]
                 && stock.tickets[i-1].close < stock.M_Boll[i - 1])
            {
                stop.addElement(new Integer(i));
            }
        }
        
        int count1 = stop.size();
        for (int i=1;i<count1;i++) 
        {
            int ti1 = stop.elementAt(i-1);
            int ti2 = stop.elementAt(i);
            if (ti2-ti1 > 4)
            {
                int upCount=0;// 上穿之前位于均线下方的柱子个数
                int downCount=0;//下穿均线的柱子数
                boolean beyond = false;
                // Days ti1 to ti2-1 are checked: beyond is set if any body (open to close) leaves
                // the bands, and downCount counts days whose body bottom dips below M_Boll.
                for (int j = ti1; j < ti2; j++)
                {
                    float maxValue = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                    //查看中间是否有突破上下轴
                    float minValue = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                    if (minValue < stock.L_Boll[j] || maxValue > stock.U_Boll[j])
                        beyond = true;
                    if (minValue < stock.M_Boll[j])
                        downCount++;
                }
                // Counts consecutive days before ti1 whose body bottom is at or below M_Boll,
                // stopping at the first day above it; index 0 is never examined.
                for (int j = ti1-1; j > 0; j--)
                {
                    float minValue = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                    if (minValue > stock.M_Boll[j])
                        break;
                    upCount++;
                }
                // The buy lands on ti2, the second crossing day itself, not on the day after.
                if (!beyond && downCount>=3 && upCount>=3)
                {
                    //找到买点
                    stock.tickets[ti2].BS = 1; //买点
                }
            }
        }

    }

    /**
     * Mirror of the up-crossing rule for down-crossings of M_Boll, marking a sell at the second
     * crossing.
     */
    private void level_seven_6(StockHisDayData stock) {

        Vector<Integer> buys = new Vector<Integer>();
        //find all downstream point
        for (int i = STARTPOS; i< MAXLEN-1; i++)
        {
            if (stock.tickets[i].close < stock.M_Boll[i]
                 && stock.tickets[i-1].close > stock.M_Boll[i - 1])
            {
                buys.addElement(new Integer(i));
            }
        }
        
        int count1 = buys.size();
        for (int i=1;i<count1;i++) 
        {
            int ti1 = buys.elementAt(i-1);
            int ti2 = buys.elementAt(i);
            if (ti2-ti1 > 4)
            {
                int upCount=0;// 均线之上的柱子数
                int downCount=0;// 下穿之前位于均线上方的柱子数
                boolean beyond = false;
                for (int j = ti1; j < ti2; j++)
                {
                    float maxValue = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                    //查看中间是否有突破上下轴
                    float minValue = Math.min(stock.tickets[j].close, stock.tickets[j].open);
                    if (minValue < stock.L_Boll[j] || maxValue > stock.U_Boll[j])
                        beyond = true;
                    // upCount counts days from ti1 to ti2-1 whose body top rises above M_Boll.
                    if (maxValue > stock.M_Boll[j])
                        upCount++;
                }
                for (int j = ti1-1; j > 0; j--)
                {
                    float maxValue = Math.max(stock.tickets[j].close, stock.tickets[j].open);
                    if (maxValue <= stock.M_Boll[j])
                        break;
                    downCount++;
                }
                // A sell is marked at ti2 when no body left the bands between the two crossings
                // and at least three days rose above the middle.
                if (!beyond && upCount>=3)
                {
                    //找到卖点
                    stock.tickets[ti2].BS = -1; //卖点
                }
            }
        }
    }

    /**
     * smallLevel 1 to 6 each run a different D, K or J rule.
     */
    private void level_eight(StockHisDayData stock, SMapRequest req) {
        switch(req.smallLevel)
        {
            case 1:
                level_eight_1(stock);
                break;
            case 2:
                level_eight_2(stock);
                break;
            case 3:
                level_eight_3(stock);
                break;
            case 4:
                level_eight_4(stock);
                break;
            case 5:
                level_eight_5(stock);
                break;
            case 6:
                level_eight_6(stock);
                break;
        }
        
    }
    
    /**
     * A strict local low of Dn marks a buy on the next day and a strict local high marks a sell;
     * the mark waits one day because the turn is only known once Dn[i+1] is read.
     */
    private void level_eight_1(StockHisDayData stock) {
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.Dn[i] < stock.Dn[i+1]
                && stock.Dn[i] < stock.Dn[i-1]) //D值局部低点
            {
                stock.tickets[i+1].BS = 1; //买点
            }
            else if (stock.Dn[i] > stock.Dn[i+1]
                    && stock.Dn[i] > stock.Dn[i-1])
            {
                stock.tickets[i+1].BS = -1; //卖点
            }
        }
    }
    
    /**
     * Kn moving strictly above Dn marks a buy, strictly below marks a sell, on the crossing day.
     */
    private void level_eight_2(StockHisDayData stock) {
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.Kn[i] > stock.Dn[i] 
                    && stock.Kn[i-1] < stock.Dn[i-1])
            {
                stock.tickets[i].BS = 1; //买点
            }
            else if (stock.Kn[i] < stock.Dn[i] 
                            && stock.Kn[i-1] > stock.Dn[i-1])
            {
                stock.tickets[i].BS = -1; //卖点
            }
        }
    }

    /**
     * Dn falling from above 80 to below it (82 then 78) marks a sell; rising from below 20 to
     * above it marks a buy. A previous value of exactly 80, or one from 20 to 80, gives no mark.
     */
    private void level_eight_3(StockHisDayData stock) {
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.Dn[i-1] > 80)
            {
                if (stock.Dn[i]  < 80)
                {
                    stock.tickets[i].BS = -1; //卖点
                }
            }
            else if (stock.Dn[i-1] < 20)
            {
                if (stock.Dn[i] > 20)
                {
                    stock.tickets[i].BS = 1; //买点
                }
            }
        }
    }
    
    
    /**
     * Jn falling back under 100 from above (105 then 97) marks a sell; rising above 10 from below
     * marks a buy.
     */
    private void level_eight_4(StockHisDayData stock) {
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.Jn[i-1] > 100)
            {
                if (stock.Jn[i] < 100)
                {
                    stock.tickets[i].BS = -1; //卖点
                }
            }
            else if (stock.Jn[i-1] < 10)
            {
                if (stock.Jn[i] > 10)
                {
                    stock.tickets[i].BS = 1; //买点
                }
            }
        }
    }
    
    
    /**
     * Only the sell half of the divergence test, run on Dn.
     */
    private void level_eight_5(StockHisDayData stock) {
        markDivergence(stock, stock.Dn, true, false);
    }
    
    /**
     * Only the buy half of the divergence test, run on Kn.
     */
    private void level_eight_6(StockHisDayData stock) {
        markDivergence(stock, stock.Kn, false, true);
    }
    
    
    
    
    private void level_nine(StockHisDayData stock, SMapRequest req) {
        // smallLevel 1 to 6 pick one candle pattern each.
        switch(req.smallLevel)
        {
            case 1:
                level_nine_1(stock);
                break;
            case 2:
                level_nine_2(stock);
                break;
            case 3:
                level_nine_3(stock);
                break;
            case 4:
                level_nine_4(stock);
                break;
            case 5:
                level_nine_5(stock);
                break;
            case 6:
                level_nine_6(stock);
                break;
        }
    }
    
    //去圆头
    private void level_nine_1(StockHisDayData stock) {
        // Two-day reversal: day i opens below the previous close and closes above the previous
        // open, after a day whose open was above its close.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i].open <stock.tickets[i-1].close //低开
                && stock.tickets[i].close > stock.tickets[i-1].open //高走
                && stock.tickets[i-1].open > stock.tickets[i-1].close )//前日阴线
            {
                // The window is day i plus the 20 days before it. With a lowest low of 10.00 the
                // bar is 10.30, and a low under 10.30 on day i or the day before marks a buy on
                // day i.
                float lowPrice = getLowPrice(i, 20, stock);
                if (stock.tickets[i].low < lowPrice + lowPrice*0.03
                        || stock.tickets[i-1].low < lowPrice + lowPrice*0.03) //20内的最低点
                {
                    stock.tickets[i].BS = 1; //买点
                }
            }
            
        }
    }
    
    //倾盆大雨
    private void level_nine_2(StockHisDayData stock) {
        // Mirror pattern: day i opens above the previous close and closes below the previous open,
        // after a day whose close was above its open. With a 20-day high of 20.00 the bar is
        // 19.40, and a high above it on either day marks a sell.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i].open > stock.tickets[i-1].close //高开
                && stock.tickets[i].close < stock.tickets[i-1].open //低走
                && stock.tickets[i-1].open < stock.tickets[i-1].close )//前日阳线
            {
                float highPrice = getHighPrice(i, 20, stock);
                if (stock.tickets[i].high > highPrice - highPrice*0.03
                    || stock.tickets[i-1].high > highPrice - highPrice*0.03) //20内的最高点
                {
                    stock.tickets[i].BS = -1; //卖点
                }
            }
            
        }
    }
    
    //锤头线
    private void level_nine_3(StockHisDayData stock) {
        // Hammer: upper shadow under 20% of the day's range, lower shadow several times the body,
        // and the day's low the lowest of the window isLowPrice checks.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            float r1 = Math.abs(stock.tickets[i].open- stock.tickets[i].close);
            float r2 = Math.min(stock.tickets[i].open, stock.tickets[i].close) - stock.tickets[i].low;
            float k1 = stock.tickets[i].high - stock.tickets[i].low;
            float k2 = stock.tickets[i].high - Math.max(stock.tickets[i].open, stock.tickets[i].close);
            // A day whose high equals its low makes k1 zero; the float division then gives NaN or
            // infinity, the test is false and the day is skipped.
            if (k2/k1 < 0.2) //锤头线
            {
                // Days whose open exceeds their close need a lower shadow more than three times
                // the body; other days need more than two. Example: open 10.20, close 10.00, high
                // 10.25, low 9.30 give an upper shadow of 0.05 out of 0.95 and a lower shadow of
                // 0.70 against 0.60, so the day qualifies if its low is lowest.
                if (stock.tickets[i].open > stock.tickets[i].close) //阴线
                {
                    if (r2 > r1*3 //r2 is higher than three times of r1 
                            && isLowPrice(i, 20, stock))
                    {
                        stock.tickets[i].BS = 1; //买点
                    }
                }
                else
                {
                    if (r2 > r1*2 && isLowPrice(i, 20, stock))
                    {
                        stock.tickets[i].BS = 1; //买点
                    }
                }
            }
            
        }
    }
    
    //倒锤线
    private void level_nine_4(StockHisDayData stock) {
        // Inverted hammer, tested only on days whose open exceeds their close: lower shadow under
        // 20% of the range, upper shadow more than twice the body, and a high no lower than the
        // window's highs.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            float r1 = Math.abs(stock.tickets[i].open - stock.tickets[i].close);
            float r2 = stock.tickets[i].high - Math.max(stock.tickets[i].open, stock.tickets[i].close);
            
            if (stock.tickets[i].open > stock.tickets[i].close) //阴线
            {
                float k1 = stock.tickets[i].high - stock.tickets[i].low;
                float k2 = Math.min(stock.tickets[i].open, stock.tickets[i].close) - stock.tickets[i].low;
                if (k2/k1 < 0.2) //倒锤线
                {
                    if (r2 > r1*2 //r2 is higher than two times of r1
                            && isHighPrice(i, 20, stock))
                    {
                        stock.tickets[i].BS = -1; //卖点
                    }
                }
                
            }
            
        }
    }
    
    //看涨吞没
    private void level_nine_5(StockHisDayData stock) {
        // Reads days i-1, i and i+1: day i+1 must close above its open, day i's body top must lie
        // below day i-1's body bottom and below day i+1's open, and day i or day i-1 must hold a
        // window low. The buy goes on day i+1.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i+1].open < stock.tickets[i+1].close) //今日必须是阳线
            {
                float minPrice = Math.max(stock.tickets[i].close, stock.tickets[i].open); //必须是均收线吞没
                float minPrice1 = Math.min(stock.tickets[i-1].close, stock.tickets[i-1].open);
                if (minPrice < minPrice1
                        && minPrice < stock.tickets[i+1].open
                        && (isLowPrice(i, 20, stock)||isLowPrice(i-1, 20, stock))) //必须是底部线
                {
                    stock.tickets[i+1].BS = 1; //买点
                }
            }
        }
    }
    
    //看跌吞没
    private void level_nine_6(StockHisDayData stock) {
        // Mirror of the previous rule: day i+1 closes below its open, day i's body bottom lies
        // above day i-1's body top and above day i+1's open, and day i or i-1 holds a window high;
        // the sell goes on day i+1.
        for (int i=STARTPOS;i< MAXLEN-1;i++)
        {
            if (stock.tickets[i+1].open > stock.tickets[i+1].close) //今日必须是阴线
            {
                float minPrice = Math.min(stock.tickets[i].close, stock.tickets[i].open); //必须是均收线吞没
                float minPrice1 = Math.max(stock.tickets[i-1].close, stock.tickets[i-1].open);
                if (minPrice > minPrice1
                        && minPrice > stock.tickets[i+1].open
                        && (isHighPrice(i, 20, stock)||isHighPrice(i-1, 20, stock))) //必须是顶部线
                {
                    stock.tickets[i+1].BS = -1; //卖点
                }
            }
        }
    }
    
    /**
     * Returns the lowest low over day cur and the max days before it, max+1 days in all, so cur
     * must be at least max.
     */
    private float getLowPrice(int cur, int max, StockHisDayData stock) {
        float lowPrice = stock.tickets[cur].low;
        for (int j=1;j<=max;j++) //前max日内的最低点
        {
            lowPrice = Math.min(lowPrice, stock.tickets[cur-j].low);
        }
        return lowPrice;
    }
    
    /**
     * Returns the highest high over day cur and the max days before it, max+1 days in all.
     */
    private float getHighPrice(int cur, int max, StockHisDayData stock) {
        float hightPrice = stock.tickets[cur].high;
        for (int j=1;j<=max;j++) //前max日内的最高点
        {
            hightPrice = Math.max(hightPrice, stock.tickets[cur-j].high);
        }
        return hightPrice;
    }
    
    //设定当前点是否是最小值
    private boolean isLowPrice(int cur, int max, StockHisDayData stock) {
        // True when day cur's low is not above any low in the max-1 days before it (19 for a
        // window of 20); equal lows still count as lowest.
        boolean isLow = true;
        for (int j=1;j<max;j++) //判断前max日内是否是最低点
        {
            float value = stock.tickets[cur-j].low;
            if (stock.tickets[cur].low > value)
            {
                isLow = false;
                break;
            }
        }
        return isLow;
    }
    
    //设定当前点是否是最大值
    private boolean isHighPrice(int cur, int max, StockHisDayData stock) {
        // True when day cur's high is not below any high in the max-1 days before it; equal highs
        // still count as highest.
        boolean isHigh = true;
        for (int j=1;j<max;j++) //判断前max日内是否是最高点
        {
            float value = stock.tickets[cur-j].high;
            if (stock.tickets[cur].high < value)
            {
                isHigh = false;
                break;
            }
        }
        return isHigh;
    }
    
    //  之前的val1日内是否是最低点，之后的val2日内是否是最低点
    private boolean isBottom(int cur, int val1, int val2, StockHisDayData stock)
    {
        // Checks val1-1 days before cur and val2-1 days after it, so a width of 5 covers cur-4 to
        // cur+4; equal lows pass. Days past either edge are not tested and count as passing: the
        // backward scan never reads index 0 and the forward scan stops before the last index.
        boolean success = true;
        int j=0;
        for (j=1;j<val1;j++) //判断前max日
        {
            if (cur-j > 0)
            {
                float value = stock.tickets[cur-j].low;
                if (stock.tickets[cur].low > value)
                {
                    success = false;
                    break;
                }
            }
            else
                break;
        }
        if (success)
        {
            for (j=1;j<val2;j++) //判断后max日
            {
                if (j+cur < MAXLEN-1)
                {
                    float value = stock.tickets[cur+j].low;
                    if (stock.tickets[cur].low > value)
                    {
                        success = false;
                        break;
                    }
                }
                else
                    break;
            }
        }
        return success;
    }
}
