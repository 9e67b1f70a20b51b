package unnamed;

public interface Configurable extends Renderer {};
