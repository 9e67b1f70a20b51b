package unnamed;

import java.awt.Color;
import java.io.Serializable;

/**
 * Pairs an int threshold with a color.
 */
public final class UpValueColor implements Serializable {

    public int upValue;
    public Color color;
    
    public UpValueColor(int upValue, Color color){
        this.upValue = upValue;
        this.color = color;
    }
    
    /**
     * Two lines: upValue, then the color's packed ARGB int from getRGB. Alpha sits in the high
     * byte, so the number can be negative. A null color throws.
     */
    public String serialize(){
        String result = "";
        result+=this.upValue+"\n";
        result+=this.color.getRGB()+"\n";
        return result;
    }
}
