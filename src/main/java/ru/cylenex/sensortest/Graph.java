/*
 * Holds a column count and a maximum X value, both zero until set; draw leaves the canvas
 * untouched, and x and y stay zero.
 */
package ru.cylenex.sensortest;

import android.graphics.Canvas;

public class Graph  {

	int x;
	int y;
	
	int columnCount;
	int maxValueX;

	public Graph() {
		
		x = 0;
		y = 0;
		
		columnCount = 0;
		maxValueX = 0;
	}
	
	void setColumnCount(int c) {
		columnCount = c;
	}
	
	int getColumnCount() {
		return columnCount;
	}

	void setMaxValueX(int x) {
		maxValueX = x;
	}
	
	int getMaxValueX() {
		return maxValueX;
	}

	public void draw(Canvas canvas) {
		
	}
	
}
