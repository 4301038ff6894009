// Stand-in for the AChartEngine charting library: the chart's settings. BarChart draws the title,
// axis range, margins, bar spacing, labels and series colours; the legend, axis titles, label
// angle and counts, zoom and pan settings are taken but not drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private double barSpacing;
	private int[] margins = { 20, 30, 10, 20 };
	/**
	 * Unset ranges stay at 0 to 10 here, whereas AChartEngine fits an unset axis range to the
	 * data.
	 */
	private double xAxisMin, xAxisMax = 10, yAxisMin, yAxisMax = 10;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getXAxisMax() { return xAxisMax; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public double getYAxisMax() { return yAxisMax; }

	public void clearXTextLabels() { xTextLabels.clear(); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }

	public void setAxisTitleTextSize(float size) { }
	public void setLegendTextSize(float size) { }
	public void setXLabelsAngle(float angle) { }
	public void setXLabels(int count) { }
	public void setYLabels(int count) { }
	public void setFitLegend(boolean fit) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setPanLimits(double[] limits) { }
	public void setZoomLimits(double[] limits) { }
	public void setXTitle(String title) { }
	public void setYTitle(String title) { }
}
