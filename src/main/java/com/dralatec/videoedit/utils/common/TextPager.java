/*
 * Wraps a string into lines that fit a pixel width and draws one page of them onto a Canvas.
 * reset() must run before drawPage: it clears the stored lines, sets the paint size and color, and
 * calls splitLines, which derives line height and lines per page from the font metrics and fills
 * the line list. drawPage then draws lines from firstLine downward, one lineHeight apart.
 */
package com.dralatec.videoedit.utils.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

import java.util.Vector;

public class TextPager {
	private int originX = 0; // 本页内容的X坐标
	private int originY = 0; // 本页内容的Y坐标
	private int maxWidth = 0; // 每行的最大宽度
	private int pageHeight = 0; // 本页所用的屏幕高度
	private int lineHeight = 0; // 每行的高度
	private int linesPerPage = 0; // 每页最大的行数
	private int spacing = 0; // 行间距
	private int margin = 0; // 行边距
	private int indent = 0; // 缩进
	private int lineCount = 0; // 总行数
	private int firstLine = 0; // 第一行的索引
	private int textSize = 0; // 字体的尺寸
	private String text = ""; // 本页要显示的文字
	private android.graphics.Paint paint = null; // 画笔
	private Vector lines = null; // 拆分后的每一行文字

	public TextPager(String text, int originX, int originY, int maxWidth, int pageHeight, int lineSpacing, int ms, int is, int size) {
		paint = new android.graphics.Paint();
		lines = new Vector();
		this.text = text;
		this.originX = originX;
		this.originY = originY;
		this.maxWidth = maxWidth;
		this.pageHeight = pageHeight;
		spacing = lineSpacing;
		margin = ms;
		indent = is;
		textSize = size;
	}

	public void reset() {
		lines.clear();
		lineCount = 0;
		paint.setTextSize(textSize);
		paint.setColor(Color.BLUE); // 前景色为蓝色
		splitLines();
	}

	/**
	 * Only appends to lines and lineCount, so it relies on reset having cleared them first.
	 */
	public void splitLines() {
		int strLength = 0;
		String str = "";
		char ch;

		FontMetrics fm = paint.getFontMetrics();
		// top is negative, so with top -30 and descent 8 this gives ceil(38) + 2 = 40, and a
		// pageHeight of 400 then fits 10 lines.
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2.0);
		linesPerPage = pageHeight / lineHeight;
		strLength = text.length();

		int x = 0;
		int from = 0;
		for (int i = 0; i < strLength; i++) {
			ch = text.charAt(i);
			float[] widths = new float[1];
			str = String.valueOf(ch);
			paint.getTextWidths(str, widths);
			// A newline closes the current line without adding its own width, and the newline
			// character is left out of both lines.
			if (ch == '\n') {
				lineCount++;
				lines.addElement(text.substring(from, i));
				from = i + 1;
				x = 0;
			} else {
				x += (int) (Math.ceil(widths[0]));
				// Once the running width passes maxWidth, the line ends before this character, and
				// i-- makes the loop measure it again as the first character of the next line.
				if (x > maxWidth) {
					lineCount++;
					lines.addElement(text.substring(from, i));
					x = 0;
					// 当前字符放到下一行重新计算
					from = i;
					i--;
				} else if (i == strLength - 1) {
					lineCount++;
					lines.addElement(text.substring(from, strLength));
				}
			}
		}
	}

	public void drawPage(Canvas canvas) {
		int i;
		int lineIndex;
		String str;

		lineIndex = 0;
		i = firstLine; // firstLine为该页中显示的文字最开始一行的索引

		// Because the check uses <=, up to linesPerPage + 1 lines are drawn.
		while (i < lineCount && lineIndex <= linesPerPage) { // linesPerPage为每页最大的行数
			str = (String) lines.elementAt(i);
			// The y value is a text baseline, so line k is drawn at originY + k * lineHeight.
			canvas.drawText(str, originX, originY + lineHeight * lineIndex, paint);
			lineIndex++;
			i++;
		}
	}
}
