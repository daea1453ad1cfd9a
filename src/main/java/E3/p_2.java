package E3;

/**
 * Adds g, which takes two Object values and returns one Object.
 */
public interface p_2 extends kotlin.Function {
    Object g(Object first, Object second);
}
