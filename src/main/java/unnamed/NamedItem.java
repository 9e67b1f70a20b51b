package unnamed;

public interface NamedItem extends Selectable{
    String getName();
}
