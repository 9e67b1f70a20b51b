/*
 * Contract for building an FpsPanel renderer from a RenderChain and reporting its name.
 */
package unnamed;

public interface RendererFactory {

	public abstract FpsPanel createRenderer(RenderChain rc);

	public abstract String getName();
}
