package my.fun.cam.thinkure;

/**
 * One sector of a SemiCircle chart: its value and its legend label.
 */
public class ChartData {
	private float sectorValue;
	/**
	 * The label starts as "", so the chart never gets a null label.
	 */
	private String sectorLabel = "";

	public void setSectorValue(float value) {
		sectorValue = value;
	}

	public String getSectorLabel() {
		return sectorLabel;
	}
}
