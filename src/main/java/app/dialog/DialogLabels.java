/*
 * Plain holder for three label strings, set by the constructor and left publicly mutable.
 */
package app.dialog;

public class DialogLabels {

	public String first;
	public String second;
	public String third;

	public DialogLabels(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
