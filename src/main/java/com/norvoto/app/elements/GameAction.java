/*
 * Records one trading-game move. GameLogElement builds these from a game log and matches their
 * time against ticket dates.
 */
package com.norvoto.app.elements;

public class GameAction {

    public String time;// 时间

    public int type;// 1:买入 2:卖出 3:持有 4:观望

    public int number;// 买入或卖出数量为多少手

    public GameAction() {

    }

    public GameAction(String time, int type, int number) {
        this.time = time;
        this.type = type;
        this.number = number;
    }


    /**
     * Prints time and type to standard output; despite its name, it returns nothing.
     */
    public void getString() {
        System.out.println("@@@@@" + this.time + "@@@@@" + this.type);
    }
}
