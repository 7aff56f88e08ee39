// Stand-in for jVSTwRapper's jvst.wrapper.valueobjects.VSTParameterProperties: a parameter's display hints
// (no caller reads them back, so nothing is kept).
package jvst.wrapper.valueobjects;

public class VSTParameterProperties {

	public VSTParameterProperties(float stepFloat, float smallStepFloat, float largeStepFloat, String label,
			int flags, int minInteger, int maxInteger, int stepInteger, int largeStepInteger, String shortLabel,
			int displayIndex, int category, int numParametersInCategory, int reserved, String categoryLabel,
			char[] future) {
	}
}
