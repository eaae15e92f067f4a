/*
 * Holds one stock's daily history: code, name, record count, one TicketElement per day and
 * indicator arrays filled by other code, such as the judgeMA10 that JudgeManager reads. It is
 * built either from JSON or from a binary buffer. The buffer's header is two 16-byte strings and a
 * 4-byte count, followed by 28-byte records starting at offset 0x24 (36 = 16 + 16 + 4). tag
 * carries the SMapRequest through SMapApiHandler's messages.
 */
package com.seldelor.app.stock;

import com.seldelor.app.elements.BaseElement;
import com.seldelor.app.elements.TicketElement;
import com.seldelor.app.utils.StreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 * 历史日线数据
 * 
 */
public class StockHisDayData extends BaseElement {

	private static final int HisDataDayItemLength = 28;
	private static final int HisDataDayPosition = 0x24;
	private static final int MOBILESIZE_ITEMCODE = 16;
    private static final int MOBILESIZE_ITEMNAME = 16;

	public String itemCode = "";
	public String itemName = "";
	public int startDate = 0;
	public int endDate = 0;
	public int mCount = 0;

	public TicketElement[] tickets;

	public float[] DIF;
	public float[] DEA;
	public float[] MACD;
	public float[] AVG;
	public float[] AVG2;
	public float[] RSI;
	public float[] AVG3;
	public float[] AVG4;
	public float[] Kn;
	public float[] Dn;
	public float[] Jn;
	public float[] U_Boll;
	public float[] M_Boll;
	public float[] L_Boll;
	public float[] SAR;
	public float[] PDI;
	public float[] MDI;
	public float[] DX;
	public float[] ADX;
    public float[] judgeMA10;

	public Object tag;

	public StockHisDayData() {
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		itemCode = jsonObj.optString("itemcode", "");
		itemName = jsonObj.optString("itemname", "");

		JSONArray jsonArr = jsonObj.optJSONArray("tickets");
		// Without a "tickets" array the field keeps its old value; mCount is never set from JSON.
		if (jsonArr != null) {
			tickets = new TicketElement[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = (JSONObject) jsonArr.get(i);
				tickets[i] = new TicketElement();
				tickets[i].parseJson(obj);
			}
		}
	}

	/**
	 * 解析Read字节流 byte[]
	 */
	public void parseBody(byte[] buffer) throws Exception {
		int pcount = 0;
		parseHead(buffer, pcount);

		// Record i starts at 36 + 28 * i, so record 2 starts at byte 92.
		pcount = HisDataDayPosition;
		tickets = new TicketElement[mCount];
		for (int i = 0; i < mCount; i++) {
			tickets[i] = new TicketElement();
			tickets[i].parseBody(buffer, pcount);
			pcount += HisDataDayItemLength;
		}
	}

	/**
	 * The increments to pcount here change only this local copy; parseBody restarts from
	 * HisDataDayPosition.
	 */
	private void parseHead(byte[] buffer, int pcount) throws Exception {
	    itemCode = StreamWriter.readString(buffer, pcount, MOBILESIZE_ITEMCODE);
	    pcount += MOBILESIZE_ITEMCODE;
	    itemName = StreamWriter.readString(buffer, pcount, MOBILESIZE_ITEMNAME);
	    pcount += MOBILESIZE_ITEMNAME;
	    mCount = StreamWriter.readInt(buffer, pcount);
	    pcount += 4;
	}

	public void setTag(Object tag){
		this.tag = tag;
	}

	public Object getTag(){
		return tag;
	}
}
