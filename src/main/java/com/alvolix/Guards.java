/*
 * Holds three message strings and two point counts as statics; formatAll rewrites the three
 * strings in place, turning "&" into the section sign used for colour codes and bracket tags such
 * as "<ae>" into Nordic letters.
 */
package com.alvolix;

public class Guards {
	static String chaosRank;
	static String orderRank;
	static String permission;
	
	static int orderPoints;
	static int chaosPoints;
	
	/**
	 * Each field must be non-null before this runs, since format calls replace on it.
	 */
	static void formatAll(){
		Guards.chaosRank = Guards.format(Guards.chaosRank);
		Guards.orderRank = Guards.format(Guards.orderRank);
		Guards.permission = Guards.format(Guards.permission);
	}
	
	private static String format(String string) {
		// Replacing "&" with the section sign turns codes like "&a" into colour codes.
		string = string.replace("&", "\u00a7");
		string = string.replace("<ae>", "æ");
		string = string.replace("<AE>", "Æ");
		string = string.replace("<o/>", "ø");
		string = string.replace("<O/>", "Ø");
		string = string.replace("<a>", "å");
		string = string.replace("<A>", "Å");
		return string;
	}
}
