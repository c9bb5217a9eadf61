/*
 * Builds a bar graph as nested HTML tables. Each y value gets a cell holding its number above a
 * colored inner table whose height is scaled against the tallest value. A row of x labels sits
 * under the bars, and the x-axis name spans them. The y-axis name spans the first column of the
 * top two rows. Failure sets the error message; success clears it.
 */
package utility;

/** Draws a bar graph as an HTML table. */
public class PlotBarGraph {

	private String strErrMsg = null;

	public String getErrMsg() { return strErrMsg; }

	/** an HTML bar graph of the y values over the x labels (labels may carry HTML), or null */
	public String plot2DGraph(String strXAxisName, String strYAxisName, int iWidth, int iHeight, int iMaxYValue,
			String[] astrXValues, float[] afYValues, String strBGColor, String[] astrColColor) {
		if (astrXValues == null || afYValues == null || astrXValues.length != afYValues.length
				|| astrXValues.length == 0) {
			strErrMsg = "No data to plot.";
			return null;
		}
		// iMaxYValue is a floor for the scale: a larger data value raises it, and a smaller one
		// never lowers it.
		float fMax = iMaxYValue;
		for (float fValue : afYValues)
			fMax = Math.max(fMax, fValue);
		// Keeps the divisor positive when every value is zero or negative.
		if (fMax <= 0)
			fMax = 1;
		int iColWidth = Math.max(1, iWidth / astrXValues.length);
		StringBuilder sb = new StringBuilder();
		sb.append("<table bgcolor=\"").append(strBGColor).append("\" width=\"").append(iWidth)
				.append("\" cellpadding=\"0\" cellspacing=\"1\">\n<tr><td rowspan=\"2\" valign=\"middle\">")
				.append(strYAxisName).append("</td>");
		for (int i = 0; i < afYValues.length; ++i) {
			// Example: a value of 5 with a height of 100 and a scale of 20 gives round(5 * 100 /
			// 20) = 25 pixels.
			int iBarHeight = Math.round(afYValues[i] * iHeight / fMax);
			String strColor = astrColColor != null && i < astrColColor.length ? astrColColor[i] : "#0000FF";
			// A whole value such as 3.0 prints as "3"; any other value prints in Float form.
			sb.append("<td valign=\"bottom\" align=\"center\" height=\"").append(iHeight).append("\">")
					.append(afYValues[i] == (int) afYValues[i] ? Integer.toString((int) afYValues[i]) : Float.toString(afYValues[i]))
					.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td bgcolor=\"").append(strColor)
					.append("\" width=\"").append(iColWidth).append("\" height=\"").append(iBarHeight)
					.append("\"></td></tr></table></td>");
		}
		sb.append("</tr>\n<tr>");
		for (String strXValue : astrXValues)
			sb.append("<td align=\"center\">").append(strXValue).append("</td>");
		// The empty cell sits under the y-axis column, so the x-axis name lines up with the bars.
		sb.append("</tr>\n<tr><td></td><td align=\"center\" colspan=\"").append(astrXValues.length).append("\">")
				.append(strXAxisName).append("</td></tr>\n</table>");
		strErrMsg = null;
		return sb.toString();
	}
}
