package E3;

/**
 * Adds h, which takes one Object and returns one Object.
 */
public interface l_2 extends kotlin.Function {
    Object h(Object value);
}
