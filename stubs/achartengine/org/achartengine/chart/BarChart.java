// Stand-in for the AChartEngine charting library: draws each series' values as bars, with the
// renderer's title, axis range, margins and text labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {
	/**
	 * Only DEFAULT exists here, while AChartEngine's BarChart.Type also has STACKED.
	 */
	public enum Type { DEFAULT }

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	/**
	 * The type is ignored. draw paints no axis lines, which AChartEngine draws by default.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int width, int height) {
		int[] margins = renderer.getMargins();	// top, left, bottom, right
		float left = margins[1], top = margins[0], right = width - margins[3], bottom = height - margins[2];
		double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
		double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(renderer.getChartTitleTextSize());
		paint.setColor(renderer.getLabelsColor());
		canvas.drawText(renderer.getChartTitle(), left, top / 2 + paint.getTextSize() / 2, paint);

		paint.setTextSize(renderer.getLabelsTextSize());
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet())
			canvas.drawText(label.getValue().trim(), left + (float) (label.getKey() - xMin) * xScale, bottom + paint.getTextSize(), paint);
		for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet())
			canvas.drawText(label.getValue(), 0, bottom - (float) (label.getKey() - yMin) * yScale, paint);

		float halfBar = Math.max(1, (xScale - (float) renderer.getBarSpacing()) / 2);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - xMin) * xScale;
				float y = bottom - (float) (series.getY(i) - yMin) * yScale;
				canvas.drawRect(x - halfBar, y, x + halfBar, bottom, paint);
			}
		}
	}
}
