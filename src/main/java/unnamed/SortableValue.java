/*
 * Pairs display text with a numeric key, so a table can show the formatted text while sorting by
 * the number.
 */
package unnamed;

public final class SortableValue
implements Comparable
{
	//	Text
	private String text;
	
	//	Value
	private double value;
	
	//	Constructor
	public SortableValue(String text, double value)
	{
		this.text = text;
		this.value = value;
	}
	
	//	Get text
	public final String toString()
	{
		return this.text;
	}
	
	//	Compare
	public final int compareTo(Object o)
	{
		SortableValue b = (SortableValue) o;
		// Only the number is compared, and the text is ignored. Passing an object that is not a
		// `SortableValue` throws `ClassCastException`.
		return new Double(this.value).compareTo(new Double(b.value));
	}
}
