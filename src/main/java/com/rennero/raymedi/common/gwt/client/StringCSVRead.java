/*
 * Parses a CSV string into a list of lines, each a list of field strings. generate passes the
 * whole string to genLine, a single-pass state machine that tracks whether it is inside quotes and
 * inside a field. getChar returns char 0 outside the string, which serves as an end marker, and
 * cntCame counts line breaks to size the result. A parse exception raises an alert and yields
 * null.
 */
package com.rennero.raymedi.common.gwt.client;

import java.util.ArrayList;

public class StringCSVRead {
	
	String csvString = "";
	char sep = ',';	
	/**
	 * When set, backslash sequences are unescaped; the separator is a comma.
	 */
	boolean enableEsc = true;
	
	public StringCSVRead(String csvString) {
		this.csvString = csvString;		
	}
	
	public void setCSVString(String csvString) {
		this.csvString = csvString;		
	}
	
	public String getCSVString() {
		return csvString;
	}
	
	public ArrayList<ArrayList<String>> generate() {
		
		try {
			// The whole string is one input, and line breaks are split inside genLine.
			String[] l = { csvString };
			int z = l.length;
			ArrayList<ArrayList<String>> f = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < z; i++) {
				f.addAll(genLine(l[i]));
			}
			
			return f;
		} catch (Exception e) {
			GWTUtil.alert("csv parse error", e);
		}
		return null;
	}
	
	private ArrayList genLine(String s) {
		
		int nLines = 0;
		int strLen = s.length();
		int noPt = 0;
		ArrayList arList = null;
		
		// size the list from the number of line breaks
		if (nLines == 0) {
			// make reasonable guess
			arList = new ArrayList(
					StringCSVRead.cntCame(s, "\n")
			);
			// now go for growing
			nLines = -1;
		} else {
			arList = new ArrayList(nLines);
		}
		
		int nCurrentLine = 0;
		char chCur = ' ';
		char chNext = ' ';
		boolean bInQuotes = false;
		boolean bInField = true;
		StringBuffer strCurrent = new StringBuffer(10);
		
		// The line count only set the initial capacity; a list for each new line is added when its
		// first character is read.
		while (noPt < strLen) {
			chCur = getChar(noPt, s);
			// If the current line has no list yet, create an empty one
			if (arList.size() <= nCurrentLine || arList.get(nCurrentLine) == null) {
				nLines--;
				if (nLines == -1) {
					break;
				}
				arList.add(nCurrentLine, new ArrayList());
			}
			if (bInField) {
				if (chCur == '"') {
					if (!bInQuotes) {
						// An opening quote discards any whitespace gathered before it in the
						// field.
						if (strCurrent.toString().trim().length() == 0) {
							strCurrent = new StringBuffer();
						}
						bInQuotes = true;
					} else if ((chCur = getChar(noPt + 1, s)) == '"') {
						noPt++;
						strCurrent.append('"');
					} else {
						bInQuotes = false;
						
						((ArrayList) arList.get(nCurrentLine))
						.add(strCurrent.toString());
						
						strCurrent = new StringBuffer(10);
						// A closing quote stores the field untrimmed; the characters after it, up
						// to the next separator or line break, are skipped.
						bInField = false;
					}
				} else if (chCur == sep && !bInQuotes) {
					((ArrayList) arList.get(nCurrentLine)).add(strCurrent.toString().trim());
					strCurrent = new StringBuffer(10);
				} else if ((!bInQuotes && (chCur == '\r' || chCur == '\n'))) {
					
					((ArrayList) arList.get(nCurrentLine))
					.add((strCurrent.toString().trim()));
					strCurrent = new StringBuffer(10);
					nCurrentLine++;
					// CR LF counts as a single line break.
					if (chCur == '\r' && (chCur = getChar(noPt + 1, s)) == '\n') {
						noPt++;
					}
				} else if ( enableEsc && chCur == '\\' ) {
					// A backslash followed by a quote, r, n or another backslash becomes one
					// character, even inside quotes; any other backslash is kept as is.
					chNext = getChar(noPt+1, s);
					if(chNext=='"') {
						strCurrent.append("\"");
						noPt++;
					}else if(chNext=='r') {
						strCurrent.append("\r");
						noPt++;
					} else if(chNext=='n') {
						strCurrent.append("\n");
						noPt++;
					} else if(chNext=='\\') {
						strCurrent.append("\\");
						noPt++;
					}
					else
						strCurrent.append(chCur);
				} else {
					strCurrent.append(chCur);
				}
			} else // not inField
			{
				if (chCur == sep) {
					bInField = true;
				} else if (chCur == '\r' || chCur == '\n') {
					bInField = true;
					nCurrentLine++;
					if (chCur == '\r' && getChar(noPt + 1, s) == '\n') {
						noPt++;
					}
				}
			}
			noPt++;
		}
		// Add last unsaved value
		if (strCurrent.length() > 0 || getChar(noPt - 1, s) == sep) {
			((ArrayList) arList.get(nCurrentLine))
			.add(strCurrent.toString().trim());
		}

		// A trailing field is stored when text remains or the input ends in a separator, so "a,b,"
		// gives one line of a, b and an empty field, while an empty string gives an empty list.
		return arList;
	}
	
	private char getChar(int noPt, String s) {
		char dst[] = new char[1];
		try {
			s.getChars(noPt, (noPt + 1), dst, 0);
		} catch (StringIndexOutOfBoundsException e) {
			// Positions outside the string, including -1, give char 0.
			return (char) 0;
		}
		return dst[0];
	}
	
	private static int cntCame(String csvString, String strSearch) {
		// Counts non-overlapping occurrences, and indexOf treats the start of -1 as 0. Example:
		// "a\nb\n" gives 2.
		if (strSearch.length() == 0) {
			return 0;
		}
		int nCount = 0;
		int noPt = -1;
		do {
			noPt = csvString.indexOf(strSearch, noPt);
			if (noPt == -1) {
				return (nCount);
			}
			nCount++;
			noPt += strSearch.length();
		} while (noPt < csvString.length());

		return nCount;
	}

}
