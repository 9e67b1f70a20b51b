/*
 * Pairs any object with a text label, both in public mutable fields.
 */
package unnamed;

public final class TaggedValue {

	public String label;
	public Object value;

	public TaggedValue(Object value, String label) {
		this.value = value;
		this.label = label;
	}

}
