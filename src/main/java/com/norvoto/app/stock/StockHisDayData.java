/*
 * Loads a stock's daily history either from JSON or from a binary body. The binary body has a
 * 36-byte header (16-byte code, 16-byte name and a count) followed by fixed 28-byte records, and
 * each record is parsed by TicketElement. The indicator arrays are public fields that no method
 * here fills.
 */
package com.norvoto.app.stock;

import com.norvoto.app.elements.BaseElement;
import com.norvoto.app.stock.elements.TicketElement;
import com.norvoto.app.util.StreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockHisDayData extends BaseElement {

	private static final int MOBILESIZE_ITEMCODE = 16;
	private static final int MOBILESIZE_ITEMNAME = 16;

	private static final int HisDataDayItemLength = 28;
	/**
	 * 16 + 16 + 4 = 36, the offset of the first record.
	 */
	private static final int HisDataDayPosition = MOBILESIZE_ITEMCODE
			+ MOBILESIZE_ITEMNAME + 4;

	public String itemCode = "";
	public String itemName = "";
	public int startDate = 0;
	public int endDate = 0;
	public int mCount = 0;

	public Object tag;

	public TicketElement tickets[];

	 public float[] ADX;
	public float[] AVG;
	 public float[] AVG2;
	public float[] AVG4;
	public float[] AVG3;
	public float[] Dn;
	public float[] DIF;
	public float[] DEA;
	public float[] Kn;
	public float[] Jn;
	public float[] PDI;
	public float[] MDI;
	public float[] SAR;
	public float[] MACD;
	public float[] M_Boll;
	public float[] U_Boll;
	public float[] L_Boll;
	public float[] RSI;
	public float[] DX;
	public float[] judgeMA10;

	@Override
	public void parseJson(JSONObject jobj) throws Exception {
		itemCode = jobj.optString("itemcode", "");
		itemName = jobj.optString("itemname", "");

		JSONArray itemArr = jobj.optJSONArray("tickets");
		if (itemArr != null) {

			// When "tickets" is absent, the tickets array keeps its previous value.
			tickets = new TicketElement[itemArr.length()];

			for (int i = 0; i < itemArr.length(); i++) {

				// An entry that is not a JSON object makes the cast throw.
				JSONObject itemObj = (JSONObject) itemArr.get(i);
				tickets[i] = new TicketElement();
				tickets[i].parseJson(itemObj);
			}
		}
	}

	public void parseBody(byte[] body) throws Exception {
		parseHead(body, 0);
		int pt = HisDataDayPosition;
		// The count of whole records the body can hold; for example, a 120-byte body gives (120 -
		// 36) / 28 = 3. max keeps a body shorter than the header at 0.
		int available = Math.max(0, body.length - HisDataDayPosition)
				/ HisDataDayItemLength;
		// The header count is checked against the body size, so a negative or oversized count
		// throws before any record is read.
		if (mCount < 0 || mCount > available) {
			throw new Exception("invalid item count: " + mCount);
		}
		tickets = new TicketElement[mCount];
		for (int i = 0; i < tickets.length; i++) {

			tickets[i] = new TicketElement();
			tickets[i].parseBody(body, pt);
			pt += HisDataDayItemLength;
		}
	}

	private void parseHead(byte[] inBuffer, int pointer) throws Exception {

		itemCode = StreamWriter.readString(inBuffer, pointer,
				MOBILESIZE_ITEMCODE);

		pointer += MOBILESIZE_ITEMCODE;
		itemName = StreamWriter.readString(inBuffer, pointer,
				MOBILESIZE_ITEMNAME);
		pointer += MOBILESIZE_ITEMNAME;

		// mCount is read right after the name, at offset 32.
		mCount = StreamWriter.readInt(inBuffer, pointer);
	}

	
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}
}
