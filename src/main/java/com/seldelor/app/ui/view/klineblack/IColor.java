/*
 * Opaque ARGB colour constants shared by the chart views, which implement this interface to use
 * them unqualified. The top byte 0xff of every value gives full opacity, and interface fields are
 * implicitly final.
 */
package com.seldelor.app.ui.view.klineblack;

public interface IColor {
	  public static int TABLE= 0xff6d0b0a;
	  public static int BLACK= 0xff000000;	
	  public static int FONT= 0xffcccccc;
	  public static int GRAY= 0xff2c2c2c;	  
	  public static int RED= 0xffff0000;
	  public static int RED2= 0xff500000;
	  public static int GREEN= 0xff00ff00;
	  public static int GREEN2= 0xff01b94f;
	  public static int YELLOW= 0xffffff00;
	  public static int WHITE= 0xffffffff;
	  public static int WHITE2= 0xffd0d0d0;
	  public static int PURPLE= 0xffff00ff;
	  public static int PURPLE2= 0xffee6aa7;
}
