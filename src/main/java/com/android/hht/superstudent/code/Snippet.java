/*
 * Declares an empty class whose main method does nothing.
 */
package com.android.hht.superstudent.code;

public class Snippet {

	public static void main(String[] args) {
	}

}
