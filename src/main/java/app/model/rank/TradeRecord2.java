/*
 * Holds one trade as a date, an action code and a share count, as built by GameRecord from its
 * game log.
 */
package app.model.rank;

/**
 * 买卖记录
 */
public class TradeRecord2 {
    public String date;
    public int action;
    public int shares;

    public TradeRecord2() {
    }

    public TradeRecord2(String date, int action, int shares) {
        this.date = date;
        this.action = action;
        this.shares = shares;
    }

    /**
     * Prints the date and action to standard output.
     */
    public void dump() {
        System.out.println("@@@@@" + this.date + "@@@@@" + this.action);
    }
}
