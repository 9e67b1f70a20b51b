package unnamed;

public interface Renderer2 {

	public abstract FpsPanel createRenderer(RenderChain rc);

	public abstract String getName();
}
